package com.kingdee.bos.qing.common.lock.impl;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import com.kingdee.bos.qing.common.lock.ILock;
import com.kingdee.bos.qing.common.lock.LockFactory;

/**
 * Stand-in for Qing's ReentrantJvmLockFactory: locks inside this JVM, one ReentrantLock a key (one JVM
 * is the whole "cluster" here, so global and plain locks share the keys).
 */
public class ReentrantJvmLockFactory extends LockFactory {
    private final ConcurrentMap<String, ReentrantLock> locks = new ConcurrentHashMap<String, ReentrantLock>();

    public ReentrantJvmLockFactory() {
    }

    @Override
    protected ILock innerCreateLock(String lockKey) {
        return new JvmLock(lockFor(lockKey));
    }

    @Override
    protected ILock innerCreateGlobalLock(String lockKey) {
        return new JvmLock(lockFor(lockKey));
    }

    private ReentrantLock lockFor(String lockKey) {
        ReentrantLock lock = locks.get(lockKey);
        if (lock == null) {
            locks.putIfAbsent(lockKey, new ReentrantLock());
            lock = locks.get(lockKey);
        }
        return lock;
    }

    private static final class JvmLock implements ILock {
        private final ReentrantLock lock;

        JvmLock(ReentrantLock lock) {
            this.lock = lock;
        }

        @Override
        public boolean tryLock(long timeoutMillis) throws InterruptedException {
            return lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
        }

        @Override
        public void unlock() {
            // A thread that does not hold the lock is skipped here, where ReentrantLock.unlock
            // throws IllegalMonitorStateException; a lock taken twice by one thread still needs
            // two unlocks.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }
}
