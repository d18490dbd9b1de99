package com.kingdee.bos.qing.common.lock;

/** Stand-in for Qing's QingLockRequireException: the lock could not be asked for (not a mere timeout). */
public class QingLockRequireException extends Exception {
    private static final long serialVersionUID = 1L;

    public QingLockRequireException(String message, Throwable cause) {
        super(message, cause);
    }
}
