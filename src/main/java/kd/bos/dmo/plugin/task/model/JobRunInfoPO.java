/*
 * Mutable record of one job run: its id, integer status code, job JSON and log file paths, start
 * and end times, and the host that ran it. It has no logic; the fields map one-to-one onto getters
 * and setters, so callers set whatever columns they have.
 */
package kd.bos.dmo.plugin.task.model;

import java.util.Date;

/**
 * @Description 任务运行信息，对应表 T_DMO_JOB_INFO
 **/
public class JobRunInfoPO {

    /**
     * 任务 ID
     */
    private long jobId;

    /**
     * 任务状态，见 JobStatusEnum
     */
    private int status;

    /**
     * JOB JSON 文件路径
     */
    private String jobJsonPath;

    /**
     * 开始时间
     */
    private Date startDate;

    /**
     * 结束时间
     */
    private Date endDate;

    /**
     * 日志文件路径
     */
    private String logPath;

    /**
     * 执行任务的机器地址
     */
    private String hostAddress;

    /**
     * Fields start at Java defaults: jobId and status are 0, and the paths, dates and host are
     * null.
     */
    public JobRunInfoPO() {
        super();
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Takes the raw int code; nothing checks it against any status enum.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getJobJsonPath() {
        return jobJsonPath;
    }

    public void setJobJsonPath(String jobJsonPath) {
        this.jobJsonPath = jobJsonPath;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * The Date is kept by reference, so later changes to the passed object show through here, and
     * the same holds for endDate.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }
}
