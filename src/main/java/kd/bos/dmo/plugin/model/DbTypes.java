/*
 * Names the JDBC type codes of java.sql.Types with one constant per code, so that a column type
 * read as an int can be turned into a name. Lookups go through a static HashMap, which is built
 * once when the enum is initialized and gives get a constant-time answer.
 */
package kd.bos.dmo.plugin.model;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库字段类型，与 java.sql.Types 一一对应，名称取 java.sql.Types 的常量名
 */
public enum DbTypes {

    BIT(Types.BIT),
    TINYINT(Types.TINYINT),
    SMALLINT(Types.SMALLINT),
    INTEGER(Types.INTEGER),
    BIGINT(Types.BIGINT),
    FLOAT(Types.FLOAT),
    REAL(Types.REAL),
    DOUBLE(Types.DOUBLE),
    NUMERIC(Types.NUMERIC),
    DECIMAL(Types.DECIMAL),
    CHAR(Types.CHAR),
    VARCHAR(Types.VARCHAR),
    LONGVARCHAR(Types.LONGVARCHAR),
    DATE(Types.DATE),
    TIME(Types.TIME),
    TIMESTAMP(Types.TIMESTAMP),
    BINARY(Types.BINARY),
    VARBINARY(Types.VARBINARY),
    LONGVARBINARY(Types.LONGVARBINARY),
    NULL(Types.NULL),
    OTHER(Types.OTHER),
    JAVA_OBJECT(Types.JAVA_OBJECT),
    DISTINCT(Types.DISTINCT),
    STRUCT(Types.STRUCT),
    ARRAY(Types.ARRAY),
    BLOB(Types.BLOB),
    CLOB(Types.CLOB),
    REF(Types.REF),
    DATALINK(Types.DATALINK),
    BOOLEAN(Types.BOOLEAN),
    ROWID(Types.ROWID),
    NCHAR(Types.NCHAR),
    NVARCHAR(Types.NVARCHAR),
    LONGNVARCHAR(Types.LONGNVARCHAR),
    NCLOB(Types.NCLOB),
    SQLXML(Types.SQLXML),
    REF_CURSOR(Types.REF_CURSOR),
    TIME_WITH_TIMEZONE(Types.TIME_WITH_TIMEZONE),
    TIMESTAMP_WITH_TIMEZONE(Types.TIMESTAMP_WITH_TIMEZONE);

    /**
     * The capacity of 64 holds the 39 constants without a resize at the default 0.75 load factor.
     */
    private static final Map<Integer, DbTypes> TYPE_MAP = new HashMap<>(64);

    static {
        // Runs only after every constant is built; the constructor could not register itself
        // because TYPE_MAP is still null while the constants are being created.
        for (DbTypes dbTypes : DbTypes.values()) {
            TYPE_MAP.put(dbTypes.type, dbTypes);
        }
    }

    /**
     * java.sql.Types 的类型编码
     */
    private final int type;

    DbTypes(int type) {
        this.type = type;
    }

    /**
     * 根据 java.sql.Types 的类型编码获取字段类型
     *
     * @param type 类型编码
     * @return 字段类型，未知编码返回 null
     */
    public static DbTypes get(int type) {
        // Boxes the code as the key, e.g. get(Types.VARCHAR) gives VARCHAR, and any code that no
        // constant holds gives null.
        return TYPE_MAP.get(type);
    }
}
