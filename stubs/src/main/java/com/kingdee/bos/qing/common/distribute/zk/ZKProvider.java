package com.kingdee.bos.qing.common.distribute.zk;

import org.apache.curator.framework.CuratorFramework;

/** Stand-in for Qing's ZKProvider: the ZooKeeper client and the paths the ZK lock uses. */
public interface ZKProvider {
    CuratorFramework getClient();

    ZKEnviroment getEnviroment();
}
