/*
 * Creates ZooKeeper-backed locks for the Qing lock framework and picks the tenant scope by whether
 * the lock is global.
 */
package kd.bos.dmo.plugin.lock;

import com.kingdee.bos.qing.common.distribute.zk.lock.ZKLockImpl;
import com.kingdee.bos.qing.common.lock.ILock;
import com.kingdee.bos.qing.common.lock.LockFactory;

import kd.bos.context.RequestContext;

/**
 * 基于zk提供独占锁
 */
public class ZKLockFactory extends LockFactory {

	@Override
	protected ILock innerCreateLock(String lockKey) {
		// Scoped to the current request's account, which is read when the lock is created.
		return new ZKLockImpl(lockKey, new ErpCloudZKProvider(RequestContext.get()));
	}

	@Override
	protected ILock innerCreateGlobalLock(String lockKey) {
		// A null context puts the lock under the shared QingGlobal node.
		return new ZKLockImpl(lockKey, new ErpCloudZKProvider(null));
	}

}
