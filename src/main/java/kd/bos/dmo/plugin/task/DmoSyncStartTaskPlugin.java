/*
 * Starts a sync task through the web API. After preCheck it refuses to run until
 * DmoInitializeHelper reports initialization finished. It then hands the parameters to
 * StartTaskHandler and returns the new task id under the key taskId. A DmoSyncDBCenterException
 * keeps its own message and error code, and any other exception is logged and turned into
 * ApiResult.ex.
 */
package kd.bos.dmo.plugin.task;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dmo.plugin.DmoInitializeHelper;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterException;
import kd.bos.dmo.plugin.task.handler.StartTaskHandler;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DmoSyncStartTaskPlugin extends AbstractDmoTaskPlugin {
    private static Log logger = LogFactory.getLog(DmoSyncStartTaskPlugin.class);

    /**
     * Created on first use and then reused by this plugin instance.
     */
    private StartTaskHandler startTaskHandler;

    private StartTaskHandler getStartTaskHandler() {
        if (startTaskHandler == null) {
            startTaskHandler = new StartTaskHandler();
        }
        return startTaskHandler;
    }

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult preCheck = super.preCheck(params);
        if (preCheck != null) {
            return preCheck;
        }

        ApiResult apiResult = new ApiResult();

        boolean initFinished = DmoInitializeHelper.isInitializationFinished();
        logger.info("DmoInitializeHelper.isInitializationFinished() is {}", initFinished);
        // Rejecting here means no task is added before the application is ready. The reply carries
        // the APP_NOT_INIT code and a localized message.
        if (!initFinished) {
            String errorTips = ResManager.loadKDString("应用初始化未完成，请稍后再试", "appNotInit",
                    "bos-dmo-plugin");
            apiResult.setMessage(errorTips);
            apiResult.setSuccess(false);
            apiResult.setErrorCode(DmoSyncDBCenterErrorCode.APP_NOT_INIT.getCodeStr());

            return apiResult;
        }

        try {
            long taskId = getStartTaskHandler().addTask(params);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("taskId", taskId);
            apiResult.setData(map);
            apiResult.setMessage("success");
            apiResult.setSuccess(true);
            logger.info("API return");
        } catch (DmoSyncDBCenterException e) {
            apiResult.setMessage(e.getMessage());
            apiResult.setSuccess(false);
            apiResult.setErrorCode(e.getErrorCode().getCodeStr());

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Unexpected errors bypass apiResult and return the exception result built by
            // ApiResult.ex instead.
            return ApiResult.ex(e, false);
        }

        return apiResult;
    }
}
