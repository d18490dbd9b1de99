/*
 * Lists the database instances of the current account, one entry per distinct instance and
 * database type. It loads the account's instance entries, where one instance can appear several
 * times under different route keys. It also loads the account's DB objects to map each number to a
 * display name. The entries are collapsed into a set keyed on instance and type, and every route
 * key seen for each instance is recorded. Each set entry then takes the first of its instance's
 * route keys that has a name, along with that name. Any exception yields a failed result with
 * RUN_ERROR.
 */
package kd.bos.dmo.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.api.model.DBInstance;
import kd.bos.dc.api.model.DBObject;
import kd.bos.dc.mc.LoginMCService;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>获取数据库实例列表</p>
 */
public class DmoGetDBInstanceListPlugin extends AbstractDmoDBCenterPlugin {

    private static Log logger = LogFactory.getLog(DmoGetDBInstanceListPlugin.class);


    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult preCheck = super.preCheck(params);
        if (preCheck != null) {
            return preCheck;
        }
        ApiResult apiResult = new ApiResult();

        try {
            /**
             * get account
             */
            RequestContext requestContext = RequestContext.get();
            // The account is resolved from the request's account and tenant ids. It supplies the
            // instance entries read further down.
            Account account = AccountUtils.getCorrectAccount(requestContext.getAccountId(), requestContext.getTenantId());

            List<DBObject> dbObjectList = LoginMCService.create().getDbInstanceList(requestContext.getAccountId());

            Map<String, String> dbNumberNameMap = new HashMap<>(dbObjectList.size());
            for (DBObject dbObject : dbObjectList) {
                // Numbers serve as route keys in the lookup below. If two objects share a number,
                // the later name wins.
                dbNumberNameMap.put(dbObject.getNumber(), dbObject.getName());
            }


            List<DBInstance> list = account.getDBInstanceList();

            // DBInstanceInfo equality ignores routeKey. When an instance and type repeat,
            // HashSet.add keeps the first entry and the later route key is dropped here.
            Set<DBInstanceInfo> infos = new HashSet<>(list.size());
            Map<String, List<String>> dbInstanceRouteKeyMap = new HashMap<>(16);

            for (DBInstance dbInstance : list) {
                // 一个实例对应多个routeKey，取第一个有效的routeKey
                if (null == dbInstanceRouteKeyMap.get(dbInstance.getDBInsatnce())) {
                    dbInstanceRouteKeyMap.put(dbInstance.getDBInsatnce(), new ArrayList<>(16));
                }
                // Every route key is recorded per instance name in input order, including those
                // whose entry was rejected as a duplicate above.
                dbInstanceRouteKeyMap.get(dbInstance.getDBInsatnce()).add(dbInstance.getRouteKey());

                DBInstanceInfo info = new DBInstanceInfo(dbInstance.getRouteKey(), dbInstance.getDBInsatnce(), dbInstance.getDbtype());
                infos.add(info);
            }

            // The lookup is keyed only on the instance name. Two entries with the same instance
            // but different types draw on the same key list.
            for (DBInstanceInfo dbInstanceInfo : infos) {
                List<String> routeKeyList = dbInstanceRouteKeyMap.get(dbInstanceInfo.getDbInstance());

                for (String routeKey : routeKeyList) {
                    // The first route key with a known name wins. For example, keys [a, b] with
                    // only b named give routeKey b and b's name. With no named key, the entry
                    // keeps its first route key and a null dbName.
                    if (dbNumberNameMap.get(routeKey) != null) {
                        dbInstanceInfo.setDbName(dbNumberNameMap.get(routeKey));
                        dbInstanceInfo.setRouteKey(routeKey);
                        break;
                    }
                }
            }

            apiResult.setData(infos);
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
     * Response entry for one instance. Its identity is defined by instance and type only.
     */
    static class DBInstanceInfo implements Serializable {
        private static final long serialVersionUID = 8556778588752992607L;
        private String routeKey;
        private String dbInstance;
        private String dbType;
        private String dbName;

        public DBInstanceInfo() {

        }

        public DBInstanceInfo(String routeKey, String dbInstance, String dbType) {
            this.routeKey = routeKey;
            this.dbInstance = dbInstance;
            this.dbType = dbType;
        }

        public String getRouteKey() {
            return routeKey;
        }

        public void setRouteKey(String routeKey) {
            this.routeKey = routeKey;
        }

        public String getDbInstance() {
            return dbInstance;
        }

        public void setDbInstance(String dbInstance) {
            this.dbInstance = dbInstance;
        }

        public String getDbType() {
            return dbType;
        }

        public void setDbType(String dbType) {
            this.dbType = dbType;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (this == obj)
                return true;
            if (obj instanceof DBInstanceInfo) {
                DBInstanceInfo info = (DBInstanceInfo) obj;
                // routeKey and dbName are left out of equality, so changing them after insertion
                // does not disturb the set.
                if (info.dbInstance.equals(this.dbInstance)
                        && info.dbType.equals(this.dbType)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash is built from the same two fields that equals compares, keeping the two
            // consistent.
            return Arrays.asList(this.dbInstance, this.dbType).hashCode();
        }
    }
}
