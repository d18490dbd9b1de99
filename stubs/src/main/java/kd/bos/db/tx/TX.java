package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import kd.bos.host.HostData;

/**
 * Stand-in for Cosmic's transaction manager TX: getConnection opens a plain JDBC connection to a
 * route of the host data "routes" (url, user, password); the caller closes it. There are no
 * transactions to manage here, so begin/rollback/end do nothing.
 */
public final class TX {

    private TX() {
    }

    @SuppressWarnings("unchecked")
    public static Connection getConnection(String routeKey, boolean readOnly) throws SQLException {
        Map<String, Object> route = (Map<String, Object>) HostData.map("routes").get(routeKey);
        if (route == null) {
            throw new SQLException("unknown route: " + routeKey);
        }
        Connection conn = DriverManager.getConnection((String) route.get("url"),
                (String) route.get("user"), (String) route.get("password"));
        conn.setReadOnly(readOnly);
        return conn;
    }

    public static void beginRequired() {
    }

    public static void markRollback() {
    }

    public static void end() {
    }
}
