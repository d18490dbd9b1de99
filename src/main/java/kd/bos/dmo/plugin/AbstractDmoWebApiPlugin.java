/*
 * Shared permission gate for the data-center web API plugins. preCheck asks
 * checkDBCenterPermission whether the current user holds the data-center permission in the current
 * organization. It returns a ready failure ApiResult when the user does not, and null when the
 * caller may continue. DmoVersionCheck pairs an approval flag with a message.
 */
package kd.bos.dmo.plugin;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public abstract class AbstractDmoWebApiPlugin implements IBillWebApiPlugin {

    private static Log logger = LogFactory.getLog(AbstractDmoWebApiPlugin.class);

    /**
     * The params argument is not read. The outcome depends only on the current request context.
     */
    protected final ApiResult preCheck(Map<String, Object> params) {
        ApiResult apiResult = new ApiResult();
        // 校验权限
        boolean hasPermission = checkDBCenterPermission();
        if (!hasPermission) {
            String tips = ResManager.loadKDString(
                    "该用户没有数据中心权限，请联系管理员添加权限",
                    "noDBCenterPermission",
                    "bos-dmo-plugin"
            );
            apiResult.setMessage(tips);
            apiResult.setSuccess(false);
            // The error code marks this as a permission failure, so callers can tell it apart from
            // RUN_ERROR.
            apiResult.setErrorCode(DmoSyncDBCenterErrorCode.CHECK_PERMISSION_ERROR.getCodeStr());
            return apiResult;
        }

        // Null is the signal every subclass checks for before doing its own work.
        return null;
    }

    protected final boolean checkDBCenterPermission() {
        // User and organization both come from the thread's current request context. The check
        // therefore reflects whoever made the request.
        RequestContext requestContext = RequestContext.get();
        long userId = requestContext.getCurrUserId();
        long orgId = requestContext.getOrgId();

        // 检查权限
        int permission = PermissionServiceHelper.checkPermission(userId, orgId, "sys", "db_center_permission", "47150e89000000ac");
        // Only a return value of exactly 1 counts as granted. Any other value is treated as
        // denied.
        return permission == 1;
    }

    /**
     * Holds the outcome of a version check: whether it passed and, if not, the message to show.
     */
    protected static class DmoVersionCheck {
        /**
         * 是否合法
         */
        private boolean approved;
        /**
         * 错误消息
         */
        private String msg;

        public DmoVersionCheck(boolean approved, String msg) {
            this.approved = approved;
            this.msg = msg;
        }

        public boolean isApproved() {
            return approved;
        }

        public void setApproved(boolean approved) {
            this.approved = approved;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
