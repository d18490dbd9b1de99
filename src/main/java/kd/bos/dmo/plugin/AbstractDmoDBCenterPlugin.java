/*
 * Serves data-center web API requests by forwarding the request parameters to a remote
 * data-middle-office service. The method invoked on that service comes from the
 * getDmoServiceMethodName hook. doCustomService first runs the inherited permission check and
 * stops there with its failure result if the user lacks permission. Otherwise it decodes the
 * service's byte response as UTF-8 JSON and returns only its data field in a successful ApiResult.
 * Any exception is logged and turned into a failed result with the RUN_ERROR code.
 */
package kd.bos.dmo.plugin;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.JSONUtils;

/**
 * <p>数据中心插件基类</p>
 *
 */
public abstract class AbstractDmoDBCenterPlugin extends AbstractDmoWebApiPlugin {

    private static Log logger = LogFactory.getLog(AbstractDmoDBCenterPlugin.class);

    /**
     * Marker placed in front of SQL text by subclasses. DmoGetFieldMetaDataPlugin prepends it
     * before preparing its statement.
     */
    public static final String KSQL_DIALECT = "/*dialect*/";


    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        return processDmoService(params, getDmoServiceMethodName());
    }

    /**
     * Subclasses override this to choose the remote method. The default returns an empty name,
     * which is passed through to the service unchanged.
     */
    protected String getDmoServiceMethodName() {
        return "";
    }

    private ApiResult processDmoService(Map<String, Object> params, String methodName) {
        // A null result means the permission check passed. Any non-null result is already a
        // complete failure response.
        ApiResult preCheck = super.preCheck(params);
        if (preCheck != null) {
            return preCheck;
        }
        ApiResult apiResult = new ApiResult();

        try {
            // The remote call is expected to return a byte array. A different return type fails
            // the cast and ends in the catch branch.
            byte[] bytes = (byte[]) DispatchServiceHelper.invokeBizService(
                    "data",
                    "dmo",
                    "DataMiddleOfficeService",
                    methodName,
                    new Object[]{params}
            );

            String res = new String(bytes, "UTF-8");

            // Only the data field of the parsed JSON is read, and it becomes the ApiResult payload
            // as is.
            ResponseSuccessWrap wrap = JSONUtils.cast(res, ResponseSuccessWrap.class);
            Object data = wrap.getData();

            apiResult.setData(data);
            apiResult.setMessage("success");
            apiResult.setSuccess(true);
            return apiResult;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            apiResult.setMessage(e.getMessage());
            apiResult.setSuccess(false);
            apiResult.setErrorCode(DmoSyncDBCenterErrorCode.RUN_ERROR.getCodeStr());
            return apiResult;
        }
    }

    /**
     * Target type for JSON parsing of the remote response; it carries only the data payload.
     */
    static class ResponseSuccessWrap implements Serializable {
        private static final long serialVersionUID = 3005707534739327457L;

        private Object data;

        public ResponseSuccessWrap() {

        }

        public ResponseSuccessWrap(Object data) {
            setData(data);
        }

        public final void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return this.data;
        }
    }
}
