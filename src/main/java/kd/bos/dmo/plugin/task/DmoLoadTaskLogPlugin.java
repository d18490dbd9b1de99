/*
 * Returns one page of a job's log file. After preCheck it loads the job record by taskId, opens
 * the file at the stored log path, skips the first start lines and collects up to fetchSize lines.
 * The reply carries the job status, the text, the line to resume from and whether the log is
 * finished. Any exception becomes a failed result with the RUN_ERROR code, for example a missing
 * or non-numeric taskId, an unknown job or an unreadable file.
 */
package kd.bos.dmo.plugin.task;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Map;

import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.dmo.plugin.task.dao.JobRunInfoDao;
import kd.bos.dmo.plugin.task.model.JobRunInfoPO;
import kd.bos.dmo.plugin.task.model.JobStatusEnum;
import kd.bos.dmo.plugin.task.model.LoadJobLogVO;
import kd.bos.entity.api.ApiResult;

public class DmoLoadTaskLogPlugin extends AbstractDmoTaskPlugin {

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		ApiResult preCheck = preCheck(params);
		if (preCheck != null) {
			return preCheck;
		}

		ApiResult apiResult = new ApiResult();

		Object taskId = params.get("taskId");
		Object start = params.get("start");
		Object fetchSize = params.get("fetchSize");

		JobRunInfoDao jobRunInfoDao = new JobRunInfoDao();
		try {
			int startRow = 0;
			if (start != null) {
				startRow = Integer.parseInt(start.toString());
			}
			// With no fetchSize the limit stays 0, so the loop never runs and the log comes back
			// empty.
			int fetchSizeNum = 0;
			if (fetchSize != null) {
				fetchSizeNum = Integer.parseInt(fetchSize.toString());
			}

			JobRunInfoPO jobRunInfoPO = jobRunInfoDao.queryByJobId(Long.parseLong(taskId.toString()));
			LoadJobLogVO loadJobLogVO = new LoadJobLogVO();
			loadJobLogVO.setTaskId(jobRunInfoPO.getJobId());
			loadJobLogVO.setStatus(jobRunInfoPO.getStatus());

			File file = new File(jobRunInfoPO.getLogPath());
			LineNumberReader lineNumberReader = null;
			try {
				lineNumberReader = new LineNumberReader(new FileReader(file));
				StringBuilder fileWholeContent = new StringBuilder();

				String fileLineContent = lineNumberReader.readLine();
				int line = 0;
				while (null != fileLineContent && fetchSizeNum > line) {
					if (lineNumberReader.getLineNumber() > startRow) {
						fileWholeContent.append(fileLineContent).append("\n");
						line++;
					}
					// Once the limit is reached this has already read the following line, so a
					// non-null value after the loop means more lines remain.
					fileLineContent = lineNumberReader.readLine();
				}

				// the log is complete only when the whole file was read and the job no longer writes to it
				if (null == fileLineContent && jobRunInfoPO.getStatus() != JobStatusEnum.running.getJobStatus()
						&& jobRunInfoPO.getStatus() != JobStatusEnum.loading.getJobStatus()) {
					loadJobLogVO.setFileEnd(true);
				} else {
					loadJobLogVO.setFileEnd(false);
				}

				// This is the start value for the next request, e.g. 2 + 3 = 5. If start lies past
				// the end of the file it comes back unchanged.
				loadJobLogVO.setCurrentLine(startRow + line);
				loadJobLogVO.setLog(fileWholeContent.toString());
			} finally {
				if (lineNumberReader != null) {
					lineNumberReader.close();
				}
			}

			apiResult.setData(loadJobLogVO);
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
