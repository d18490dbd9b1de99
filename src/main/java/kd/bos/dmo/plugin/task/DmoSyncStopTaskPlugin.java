/*
 * After the common preCheck, asks StopTaskHandler to stop the task named by taskId. On success the
 * reply holds only a localized message saying the task is being stopped, with no data. A
 * DmoSyncDBCenterException maps to its own message and code, and any other exception is logged and
 * returned through ApiResult.ex.
 */
package kd.bos.dmo.plugin.task;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterException;
import kd.bos.dmo.plugin.task.handler.StopTaskHandler;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DmoSyncStopTaskPlugin extends AbstractDmoTaskPlugin {
    private static Log logger = LogFactory.getLog(DmoSyncStopTaskPlugin.class);

    private StopTaskHandler stopTaskHandler;

    private StopTaskHandler getStopTaskHandler() {
        if (stopTaskHandler == null) {
            stopTaskHandler = new StopTaskHandler();
        }
        return stopTaskHandler;
    }

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult preCheck = super.preCheck(params);
        if (preCheck != null) {
            return preCheck;
        }
        ApiResult apiResult = new ApiResult();

        try {
            // taskId must already be a Long. An Integer, a String or a missing value fails the
            // cast or the unboxing and lands in the generic exception branch.
            long taskId =  (Long) params.get("taskId");
            getStopTaskHandler().stopTask(taskId);

            String tips = ResManager.loadKDString("正在停止任务，请稍候", "stoppingTask",
                    "bos-dmo-plugin");
            apiResult.setMessage(tips);
            apiResult.setSuccess(true);
            logger.info("API return");
        } catch (DmoSyncDBCenterException e) {
            apiResult.setMessage(e.getMessage());
            apiResult.setSuccess(false);
            apiResult.setErrorCode(e.getErrorCode().getCodeStr());

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ApiResult.ex(e, false);
        }

        return apiResult;
    }
}
