package kd.bos.algo;

import java.sql.Timestamp;
import java.util.Date;

/** Stand-in for Cosmic's algo Row: one row of a DataSet, its values read by column name. */
public interface Row {

    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    Double getDouble(String field);

    Boolean getBoolean(String field);

    Date getDate(String field);

    Timestamp getTimestamp(String field);
}
