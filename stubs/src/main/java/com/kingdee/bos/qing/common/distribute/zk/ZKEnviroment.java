package com.kingdee.bos.qing.common.distribute.zk;

/** Stand-in for Qing's ZKEnviroment: where the mutex nodes live (lock path, then a separator node, then the key). */
public interface ZKEnviroment {
    String getMutexLockPath();

    String getLockSeperatorNode();
}
