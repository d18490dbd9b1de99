/*
 * Stores and reads job records in T_DMO_JOB_INFO through DBRoute.qing, with one row per job keyed
 * by FID. insertJob creates a row. updateJobByJobId and stopJobByIds then change its end date,
 * status and host. The two queries map the same seven columns back into JobRunInfoPO objects. Each
 * call runs one statement with bound parameters; the only value placed directly into SQL text is
 * the running status code.
 */
package kd.bos.dmo.plugin.task.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.dmo.plugin.task.model.JobRunInfoPO;
import kd.bos.dmo.plugin.task.model.JobStatusEnum;
import kd.bos.util.StringUtils;

/**
 * 任务dao
 */
public class JobRunInfoDao {

    /**
     * Returns every job on the given host whose status equals the running code. The status code is
     * concatenated into the SQL, while the host is a bound parameter. If nothing matches, the
     * result is an empty list, not null.
     */
    public List<JobRunInfoPO> queryRunningJob(String hostAddress) {
        String sql = "SELECT FID,FSTATUS,FJOBJSONPATH,FSTARTDATE,FENDDATE,FLOGPATH,FHOSTADDRESS"
                + " FROM T_DMO_JOB_INFO WHERE FHOSTADDRESS=? AND FSTATUS = " + JobStatusEnum.running.getJobStatus();
        return DB.query(DBRoute.qing, sql, new Object[]{hostAddress}, new ResultSetHandler<List<JobRunInfoPO>>() {
            @Override
            public List<JobRunInfoPO> handle(ResultSet rs) throws SQLException {
                List<JobRunInfoPO> list = new ArrayList<>(16);
                while (rs.next()) {
                    JobRunInfoPO jobRunInfoPO = new JobRunInfoPO();
                    jobRunInfoPO.setJobId(rs.getLong("FID"));
                    jobRunInfoPO.setStatus(rs.getInt("FSTATUS"));
                    jobRunInfoPO.setJobJsonPath(rs.getString("FJOBJSONPATH"));
                    // getDate returns java.sql.Date values, so any time of day stored in these
                    // columns is not carried into the object.
                    jobRunInfoPO.setStartDate(rs.getDate("FSTARTDATE"));
                    jobRunInfoPO.setEndDate(rs.getDate("FENDDATE"));
                    jobRunInfoPO.setLogPath(rs.getString("FLOGPATH"));
                    jobRunInfoPO.setHostAddress(rs.getString("FHOSTADDRESS"));
                    list.add(jobRunInfoPO);
                }
                return list;
            }
        });
    }

    public JobRunInfoPO queryByJobId(Long jobId) {
        String sql = "SELECT FID,FSTATUS,FJOBJSONPATH,FSTARTDATE,FENDDATE,FLOGPATH,FHOSTADDRESS" + " FROM T_DMO_JOB_INFO WHERE FID=?";
        return DB.query(DBRoute.qing, sql, new Object[] {jobId}, new ResultSetHandler<JobRunInfoPO>() {
            @Override
            public JobRunInfoPO handle(ResultSet rs) throws SQLException {
                // A missing id does not give null. The handler returns a fresh JobRunInfoPO with
                // no fields set, so callers must check its fields, not the reference. Only the
                // first matching row is read.
                JobRunInfoPO jobRunInfoPO = new JobRunInfoPO();
                if (rs.next()) {
                    jobRunInfoPO.setJobId(rs.getLong("FID"));
                    jobRunInfoPO.setStatus(rs.getInt("FSTATUS"));
                    jobRunInfoPO.setJobJsonPath(rs.getString("FJOBJSONPATH"));
                    jobRunInfoPO.setStartDate(rs.getDate("FSTARTDATE"));
                    jobRunInfoPO.setEndDate(rs.getDate("FENDDATE"));
                    jobRunInfoPO.setLogPath(rs.getString("FLOGPATH"));
                    jobRunInfoPO.setHostAddress(rs.getString("FHOSTADDRESS"));
                }
                return jobRunInfoPO;
            }
        });
    }

    /**
     * 新增job信息记录
     */
    public void insertJob(JobRunInfoPO jobRunInfoPO) {
        String sql = "insert into T_DMO_JOB_INFO(FID,FSTATUS,FJOBJSONPATH,FSTARTDATE,FENDDATE,FLOGPATH,FHOSTADDRESS) values (?,?,?,?,?,?,?)";
        Object[] params = new Object[7];
        params[0] = jobRunInfoPO.getJobId();
        params[1] = jobRunInfoPO.getStatus();
        params[2] = jobRunInfoPO.getJobJsonPath();
        // A null start date is replaced by the current time, so every inserted row has FSTARTDATE.
        // End date and host address are written as given, including null.
        params[3] = jobRunInfoPO.getStartDate() == null ? new Date() : jobRunInfoPO.getStartDate();
        params[4] = jobRunInfoPO.getEndDate();
        params[5] = jobRunInfoPO.getLogPath();
        params[6]=jobRunInfoPO.getHostAddress();
        DB.execute(DBRoute.qing, sql, params);
    }

    /**
     * FENDDATE is always written, so passing null clears a stored end date. Status is added only
     * when it is not null, and host only when it is not empty. For example, status null and host
     * "h" give SET FENDDATE=? , FHOSTADDRESS=? WHERE FID = ? with parameters endDate, "h", jobId.
     */
    public void updateJobByJobId(Long jobId, Integer status, Date endDate, String hostAddress) {
        StringBuilder sql = new StringBuilder("UPDATE T_DMO_JOB_INFO SET FENDDATE=? ");
        List<Object> paramList = new ArrayList<>();
        paramList.add(endDate);
        if (status != null) {
            sql.append(", FSTATUS=? ");
            paramList.add(status);
        }
        if(StringUtils.isNotEmpty(hostAddress)) {
            sql.append(", FHOSTADDRESS=? ");
            paramList.add(hostAddress);
        }
        sql.append("WHERE FID = ?");
        paramList.add(jobId);
        DB.execute(DBRoute.qing, sql.toString(), paramList.toArray());
    }

    /**
     * Sends one batched update with one parameter row per list entry, in list order. Every id gets
     * the same end date and status.
     */
    public void stopJobByIds(List<Long> stopTaskIdList, int jobStatus, Date endDate) {
        StringBuilder sql = new StringBuilder("UPDATE T_DMO_JOB_INFO SET FENDDATE=?, FSTATUS=? WHERE FID = ?");
        int count = stopTaskIdList.size();
        List<Object[]> paramsList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Object[] params = new Object[3];
            params[0] = endDate;
            params[1] = jobStatus;
            params[2] = stopTaskIdList.get(i);
            paramsList.add(params);
        }
        DB.executeBatch(DBRoute.qing, sql.toString(), paramsList);
    }



}
