package com.kingdee.bos.qing.common.distribute.zk.lock;

import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.recipes.locks.InterProcessMutex;

import com.kingdee.bos.qing.common.distribute.zk.ZKEnviroment;
import com.kingdee.bos.qing.common.distribute.zk.ZKProvider;
import com.kingdee.bos.qing.common.lock.ILock;
import com.kingdee.bos.qing.common.lock.QingLockRequireException;
import com.kingdee.bos.qing.util.LogUtil;

/**
 * Stand-in for Qing's ZKLockImpl: a ZooKeeper lock across processes, handed on to Curator's
 * InterProcessMutex at {@code getMutexLockPath()/getLockSeperatorNode()/key} on the provider's client.
 */
public class ZKLockImpl implements ILock {
    private final String lockKey;
    private final ZKProvider provider;
    private InterProcessMutex mutex;

    public ZKLockImpl(String lockKey, ZKProvider provider) {
        this.lockKey = lockKey;
        this.provider = provider;
    }

    @Override
    public boolean tryLock(long timeoutMillis) throws InterruptedException, QingLockRequireException {
        try {
            return mutex().acquire(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new QingLockRequireException("cannot acquire the ZooKeeper lock " + lockKey + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void unlock() {
        InterProcessMutex held = mutex;
        // Returns quietly when this thread does not own the mutex, where Curator's
        // InterProcessMutex.release throws IllegalMonitorStateException instead.
        if (held == null || !held.isOwnedByCurrentThread()) {
            return;
        }
        try {
            held.release();
        } catch (Exception e) {
            LogUtil.error("cannot release the ZooKeeper lock " + lockKey, e);
        }
    }

    private synchronized InterProcessMutex mutex() {
        if (mutex == null) {
            ZKEnviroment env = provider.getEnviroment();
            String path = env.getMutexLockPath() + "/" + env.getLockSeperatorNode() + "/" + lockKey;
            mutex = new InterProcessMutex(provider.getClient(), path);
        }
        return mutex;
    }
}
