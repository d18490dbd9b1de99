package com.kingdee.bos.qing.common.lock;

/** Stand-in for Qing's LockFactory: keeps the implementation set by setImpl and creates locks through it. */
public abstract class LockFactory {
    private static volatile LockFactory impl;

    public static void setImpl(LockFactory factory) {
        impl = factory;
    }

    public static ILock createGlobalLock(String lockKey) {
        LockFactory factory = impl;
        if (factory == null) {
            throw new IllegalStateException("no LockFactory implementation is set");
        }
        return factory.innerCreateGlobalLock(lockKey);
    }

    protected abstract ILock innerCreateLock(String lockKey);

    protected abstract ILock innerCreateGlobalLock(String lockKey);
}
