/*
 * Defines error codes for entity listing, model parsing, preview and date parsing, each holding a
 * number and a description exposed through ErrorCode.
 */
package kd.bos.dmo.plugin.exception;

import java.util.Locale;

/**
 * 待同步实体相关异常信息
 */
public enum DmoSyncEntityErrorCode implements ErrorCode {
    PARAMS_MISSING_EXCEPTION(3010000,"缺少必要的参数"),
    GET_ENTITY_EXCEPTION(3010001,"获取实体列表异常"),
    MODEL_PARSE(3010002,"模型解析异常"),
    PREVIEW_ENTITY_DATA_ERROR(3010003,"实体预览异常"),
    /**
     * The description holds a #1 placeholder that ParseDateException replaces with its message
     * argument; it also names the two date patterns that are accepted.
     */
    DATE_PARSE_ERROR(3010004,"日期解析异常'#1'，仅支持'yyyy-MM-dd'和'yyyy-MM-dd HH:mm:ss'的日期格式");


    private final int code;
    private final String description;

    DmoSyncEntityErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public String getCodeStr() {
        return this.code + "";
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT,"Code:[%d], Description:[%s]. ", this.code, this.description);
    }
}
