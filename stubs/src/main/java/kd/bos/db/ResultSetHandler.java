package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Stand-in for Cosmic's ResultSetHandler: turns the result of DB.query into the caller's value. */
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws SQLException;
}
