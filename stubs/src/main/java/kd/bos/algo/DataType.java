package kd.bos.algo;

import java.sql.Types;

/** Stand-in for Cosmic's algo DataType: a column's java.sql.Types code. */
public class DataType {
    public static final DataType StringType = new DataType(Types.VARCHAR);

    private final int sqlType;

    public DataType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getSqlType() {
        return sqlType;
    }
}
