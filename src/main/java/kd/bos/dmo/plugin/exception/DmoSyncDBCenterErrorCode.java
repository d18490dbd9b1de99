/*
 * Defines error codes for sync and database-center operations. Each code pairs a fixed number with
 * a fixed description, and both are exposed through the ErrorCode interface so callers can report
 * failures in one shape.
 */
package kd.bos.dmo.plugin.exception;

import java.util.Locale;

public enum DmoSyncDBCenterErrorCode implements ErrorCode {

    RUN_ERROR(4097,"执行过程异常"),

    CHECK_PERMISSION_ERROR(2010001,"用户没有数据中心权限"),
    WRITE_JOB_JSON_ERROR(2010003,"写入JOB JSON文件异常"),
    WRITE_LOG_FILE_ERROR(2010004,"写入日志文件异常"),
    STOP_TASK_ERROR(2010005,"停止作业异常"),
    COPY_ZIP_ERROR(2010006, "复制zip包异常"),
    DATABASE_OPERATION_EXCEPTION(2010007, "数据库操作异常"),
    SQL_EXECUTE_EXCEPTION(2010008, "SQL执行异常"),
    APP_NOT_INIT(2010009, "应用初始化未完成");

    private final int code;
    private final String description;

    DmoSyncDBCenterErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public String getCodeStr() {
        // Concatenating with an empty string gives the decimal text, e.g. 2010008 becomes
        // "2010008".
        return this.code + "";
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the %d output independent of the JVM default locale.
        return String.format(Locale.ROOT,"Code:[%d], Description:[%s]. ", this.code, this.description);
    }
}
