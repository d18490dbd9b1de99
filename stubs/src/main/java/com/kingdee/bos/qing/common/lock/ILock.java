package com.kingdee.bos.qing.common.lock;

/** Stand-in for Qing's ILock: an exclusive lock on one key. */
public interface ILock {
    /** Waits at most timeoutMillis for the lock; true when it is held. */
    boolean tryLock(long timeoutMillis) throws InterruptedException, QingLockRequireException;

    /** Releases the lock when the calling thread holds it; otherwise does nothing. */
    void unlock();
}
