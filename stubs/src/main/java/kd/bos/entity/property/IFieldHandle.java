package kd.bos.entity.property;

/** Stand-in for Cosmic's IFieldHandle: a field stored in a column. */
public interface IFieldHandle {

    /** The column's java.sql.Types code. */
    int getDbType();
}
