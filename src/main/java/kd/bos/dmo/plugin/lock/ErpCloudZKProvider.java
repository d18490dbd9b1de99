/*
 * Supplies the Qing ZooKeeper lock library with a Curator client and lock paths built from the
 * platform ZooKeeper address. getClient registers a password decoder before fetching the client.
 * getEnviroment gives lock paths under the mutex root, split by cluster, app and tenant.
 */
package kd.bos.dmo.plugin.lock;

import com.kingdee.bos.qing.common.distribute.zk.ZKClientHelper;
import com.kingdee.bos.qing.common.distribute.zk.ZKEnviroment;
import com.kingdee.bos.qing.common.distribute.zk.ZKProvider;
import com.kingdee.bos.qing.common.distribute.zk.ZKPwdDecoder;
import com.kingdee.bos.qing.util.SystemPropertyUtil;

import kd.bos.context.RequestContext;
import kd.bos.encrypt.Encrypters;
import kd.bos.mutex.lock.ZkStore;
import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.CuratorFramework;

/**
 *重写zk连接方式
 */
public class ErpCloudZKProvider implements ZKProvider {

    /**
     * Computed once, at class load, from the configured ZooKeeper address.
     */
    private static final String MUTEX_ROOT = ZKFactory.getZkRootPath(ZkStore.ZK_ADDRESS) + "MUTEX";

    /**
     * Null means no tenant, so getLockSeperatorNode falls back to the shared QingGlobal node.
     */
    private RequestContext requestContext = null;

    public ErpCloudZKProvider(RequestContext requestContext){
        this.requestContext = requestContext;
    }

    @Override
    public CuratorFramework getClient(){
            // The decoder is registered before the client is fetched, so an encoded ZooKeeper
            // password can be decrypted through Encrypters.
            ZKClientHelper.setPwdDecoder(new ZKPwdDecoder()
            {
                @Override
                public String decodePwd(String encodedPwd)
                {
                    return Encrypters.decode(encodedPwd);
                }
            });
            return ZKClientHelper.getCuratorFramework(ZkStore.ZK_ADDRESS);
    }

    @Override
    public ZKEnviroment getEnviroment(){
        return new ZKEnviroment()
        {

            @Override
            public String getMutexLockPath() {
                // With neither the clusterName nor the appName system property set, this gives
                // MUTEX_ROOT + "/LOCKS/qingCluster/dmo".
                return MUTEX_ROOT + "/LOCKS/"+ SystemPropertyUtil.getString("clusterName", "qingCluster") + "/" + SystemPropertyUtil.getString("appName", "dmo");
            }

            @Override
            public String getLockSeperatorNode() {

                if(null != requestContext){ //先取租户id
                    return requestContext.getAccountId();
                }
                return "QingGlobal";
            }
        };
    }

}
