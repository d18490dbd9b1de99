/*
 * Unchecked exception for date parsing failures, always tagged with the DATE_PARSE_ERROR code.
 */
package kd.bos.dmo.plugin.exception;

public class ParseDateException extends RuntimeException{

    private ErrorCode errorCode ;

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * 构建异常对象
     *
     * @param errorMessage 期望解析的格式
     * @param cause        报错信息
     */
    public ParseDateException(String errorMessage, Throwable cause) {
        // The message is the code, " - ", then the description with #1 replaced by errorMessage,
        // giving "3010004 - " followed by the filled-in text.
        super(DmoSyncEntityErrorCode.DATE_PARSE_ERROR.getCode()+" - "+ DmoSyncEntityErrorCode.DATE_PARSE_ERROR.getDescription().replace("#1",errorMessage), cause);
        this.errorCode = DmoSyncEntityErrorCode.DATE_PARSE_ERROR;
    }
}
