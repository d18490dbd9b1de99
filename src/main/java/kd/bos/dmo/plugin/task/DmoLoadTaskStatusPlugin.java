/*
 * Reports a job's current state. After preCheck it loads the job record by taskId and turns the
 * stored status number into the matching JobStatusEnum constant name. Any failure, including a
 * missing taskId, gives a failed result with the RUN_ERROR code.
 */
package kd.bos.dmo.plugin.task;

import java.util.Map;

import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.dmo.plugin.task.dao.JobRunInfoDao;
import kd.bos.dmo.plugin.task.model.JobRunInfoPO;
import kd.bos.dmo.plugin.task.model.JobStatusEnum;
import kd.bos.dmo.plugin.task.model.LoadJobStatusVO;
import kd.bos.entity.api.ApiResult;

public class DmoLoadTaskStatusPlugin extends AbstractDmoTaskPlugin {

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		ApiResult preCheck = preCheck(params);
		if (preCheck != null) {
			return preCheck;
		}

		ApiResult apiResult = new ApiResult();

		Object taskId = params.get("taskId");

		JobRunInfoDao jobRunInfoDao = new JobRunInfoDao();
		try {
			// taskId may arrive as any type whose string form parses as a long.
			JobRunInfoPO jobRunInfoPO = jobRunInfoDao.queryByJobId(Long.parseLong(taskId.toString()));
			LoadJobStatusVO loadJobStatusVO = new LoadJobStatusVO();
			loadJobStatusVO.setTaskId(jobRunInfoPO.getJobId());
			// Callers receive the constant's name rather than the stored status number.
			loadJobStatusVO.setStatus(JobStatusEnum.getByJobStatus(jobRunInfoPO.getStatus()).name());
			apiResult.setData(loadJobStatusVO);
			apiResult.setMessage("success");
			apiResult.setSuccess(true);
		} catch (Exception e) {
			apiResult.setMessage(e.getMessage());
			apiResult.setSuccess(false);
			apiResult.setErrorCode(DmoSyncDBCenterErrorCode.RUN_ERROR.getCodeStr());
		}
		return apiResult;
	}
}
