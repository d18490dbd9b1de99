package kd.bos.entity.api;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stand-in for Cosmic's ApiResult: what a web API plug-in returns and the host prints as JSON. */
public class ApiResult {
    private Object data;
    private String message;
    private boolean success;
    private String errorCode;

    public ApiResult() {
    }

    /** A failed result carrying e's message; with withStack the message is followed by e's stack trace. */
    public static ApiResult ex(Exception e, boolean withStack) {
        ApiResult result = new ApiResult();
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        if (withStack) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            message = message + System.lineSeparator() + trace;
        }
        result.setMessage(message);
        result.setSuccess(false);
        return result;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
