/*
 * Describes one field of an entity or entry as a mutable bean: alias, dotted full name, type name,
 * nullability, length, precision, scale, comment and owning table. Every property is a plain
 * getter and setter pair with no validation, so callers fill it one field at a time after the
 * no-arg constructor.
 */
package kd.bos.dmo.plugin.model;

/**
 * 实体字段行MetaData
 */
public class EntityRowMetaData {

    /**
     * 字段别名
     */
    private String fieldName;

    /**
     * 字段全名，分录字段为 分录.字段
     */
    private String fullFieldName;

    /**
     * 字段类型，取 DbTypes 的名称
     */
    private String fieldType;

    /**
     * 字段是否可为空
     */
    private boolean nullable;

    /**
     * 文本长度
     */
    private int length;

    /**
     * 精度
     */
    private int precision;

    /**
     * 小数位数
     */
    private int scale;

    /**
     * 字段注释
     */
    private String comment;

    /**
     * 所属实体或分录
     */
    private String tableName;

    /**
     * Leaves every field at its Java default: null strings, false for nullable, and 0 for length,
     * precision and scale, so an unset nullable reads as not nullable.
     */
    public EntityRowMetaData() {
        super();
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public void setFullFieldName(String fullFieldName) {
        this.fullFieldName = fullFieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    /**
     * Not checked against DbTypes; any string is stored as given.
     */
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    /**
     * Length, precision and scale are independent ints: nothing here derives one from another or
     * rejects negative values.
     */
    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
