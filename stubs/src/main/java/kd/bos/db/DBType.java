package kd.bos.db;

/** Stand-in for Cosmic's DBType: the kinds of database a route's "dbType" names. */
public enum DBType {
    MySQL, PostgreSQL, Oracle, SQLServer
}
