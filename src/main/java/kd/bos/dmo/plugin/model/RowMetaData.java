/*
 * Describes one column of a database table as a mutable bean: name, type, key and auto-increment
 * flags, nullability, comment, precision, scale and table. The three flags are Boolean wrappers,
 * unlike EntityRowMetaData's boolean, so "not set" stays distinct from false.
 */
package kd.bos.dmo.plugin.model;

/**
 * 数据库表字段MetaData
 */
public class RowMetaData {

    /**
     * 字段名称
     */
    private String fieldName;

    /**
     * 字段类型
     */
    private String fieldType;

    /**
     * 是否主键
     */
    private Boolean primaryKey;

    /**
     * 是否自增
     */
    private Boolean autoIncrement;

    /**
     * 是否可为空
     */
    private Boolean nullable;

    /**
     * 字段注释
     */
    private String comment;

    /**
     * 精度
     */
    private int precision;

    /**
     * 小数位数
     */
    private int scale;

    /**
     * 所属表名
     */
    private String tableName;

    /**
     * The Boolean flags start as null, not false, so callers must handle an unset primaryKey,
     * autoIncrement or nullable before they unbox it.
     */
    public RowMetaData() {
        super();
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Returns the wrapper; using it directly in a condition unboxes it and throws
     * NullPointerException when it is unset.
     */
    public Boolean getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(Boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Boolean getAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(Boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public Boolean getNullable() {
        return nullable;
    }

    public void setNullable(Boolean nullable) {
        this.nullable = nullable;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Precision and scale default to 0 and, unlike the Boolean flags, cannot express "not set".
     */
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

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
