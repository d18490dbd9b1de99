/*
 * Wraps data-center synchronization failures in an unchecked exception that carries a
 * DmoSyncDBCenterErrorCode alongside its message. The constructor is private, so instances come
 * only from the three asDmoSyncDBCenterException factories. Each factory runs its text, cause and
 * code through buildMessage and passes the same cause on to RuntimeException, so getCause and the
 * stack trace keep the original failure.
 */
package kd.bos.dmo.plugin.exception;

/**
 * 数据中心同步异常
 */
public class DmoSyncDBCenterException extends RuntimeException {

    /**
     * May be null; buildMessage then gives a null message when neither a text nor a cause message
     * is present.
     */
    private final DmoSyncDBCenterErrorCode errorCode;

    private DmoSyncDBCenterException(DmoSyncDBCenterErrorCode errorCode, String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
    }

    public DmoSyncDBCenterErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * 构建异常对象
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    public static DmoSyncDBCenterException asDmoSyncDBCenterException(DmoSyncDBCenterErrorCode errorCode, String message) {
        return new DmoSyncDBCenterException(errorCode, buildMessage(errorCode, message, null), null);
    }

    /**
     * 构建异常对象
     *
     * @param errorCode 错误码
     * @param message   错误信息
     * @param cause     原始异常
     */
    public static DmoSyncDBCenterException asDmoSyncDBCenterException(DmoSyncDBCenterErrorCode errorCode, String message,
            Throwable cause) {
        return new DmoSyncDBCenterException(errorCode, buildMessage(errorCode, message, cause), cause);
    }

    /**
     * 构建异常对象，错误信息取原始异常的信息
     *
     * @param errorCode 错误码
     * @param cause     原始异常
     */
    public static DmoSyncDBCenterException asDmoSyncDBCenterException(DmoSyncDBCenterErrorCode errorCode, Throwable cause) {
        return new DmoSyncDBCenterException(errorCode, buildMessage(errorCode, null, cause), cause);
    }

    /**
     * 错误信息：优先取给定的信息，其次取原始异常的信息，都没有时取错误码的描述
     */
    private static String buildMessage(DmoSyncDBCenterErrorCode errorCode, String message, Throwable cause) {
        // Any non-null message wins, even a blank one, and the cause's own message is then not
        // used.
        if (message != null) {
            return message;
        }
        // A cause that has no message falls through to the code, e.g. code c with no text and a
        // message-less cause yields c.getDescription().
        if (cause != null && cause.getMessage() != null) {
            return cause.getMessage();
        }
        return errorCode == null ? null : errorCode.getDescription();
    }
}
