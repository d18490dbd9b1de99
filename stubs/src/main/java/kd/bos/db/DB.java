package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.tx.TX;
import kd.bos.exception.KDException;
import kd.bos.host.HostData;

/**
 * Stand-in for Cosmic's DB: runs prepared statements on a fresh JDBC connection to the route
 * (TX.getConnection) and closes it; route facts come from the host data "routes".
 * SQL errors come out unchecked, as the callers declare none.
 */
public final class DB {

    /** Last id handed out; ids start from the clock in microseconds, far above the int range. */
    private static final AtomicLong LAST_ID = new AtomicLong();

    private DB() {
    }

    public static DBType getDBType(DBRoute route) {
        String name = (String) route(route).get("dbType");
        for (DBType type : DBType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new KDException("route " + route + " has an unknown dbType: " + name);
    }

    public static String getDatabaseName(DBRoute route) {
        return (String) route(route).get("database");
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = TX.getConnection(route.getRouteKey(), true);
             PreparedStatement ps = prepare(conn, sql, params);
             ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (SQLException e) {
            throw failed(route, sql, e);
        }
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        try (Connection conn = TX.getConnection(route.getRouteKey(), false);
             PreparedStatement ps = prepare(conn, sql, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw failed(route, sql, e);
        }
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection conn = TX.getConnection(route.getRouteKey(), false);
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw failed(route, sql, e);
        }
    }

    /** Unique and rising within the process, and past the ids of earlier runs (the clock moves on). */
    public static long genLongId(String tableName) {
        long now = System.currentTimeMillis() * 1000L;
        long last;
        long next;
        do {
            last = LAST_ID.get();
            next = Math.max(last + 1, now);
        } while (!LAST_ID.compareAndSet(last, next));
        return next;
    }

    public static void beginThreadRead(String routeKey) {
    }

    public static void endThreadReadWrite() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> route(DBRoute route) {
        Object value = HostData.map("routes").get(route.getRouteKey());
        if (value == null) {
            throw new KDException("unknown route: " + route);
        }
        return (Map<String, Object>) value;
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            bind(ps, params);
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time)
                    && !(value instanceof Timestamp)) {
                value = new Timestamp(((Date) value).getTime());
            }
            ps.setObject(i + 1, value);
        }
    }

    private static IllegalStateException failed(DBRoute route, String sql, SQLException e) {
        return new IllegalStateException("SQL failed on route " + route + ": " + e.getMessage() + " [" + sql + "]", e);
    }
}
