package kd.bos.dc.api.model;

/** Stand-in for Cosmic's DBInstance: one route of the account's data center (route key, instance, dbType). */
public class DBInstance {

    private final String routeKey;
    private final String dbInstance;
    private final String dbType;

    public DBInstance(String routeKey, String dbInstance, String dbType) {
        this.routeKey = routeKey;
        this.dbInstance = dbInstance;
        this.dbType = dbType;
    }

    public String getRouteKey() {
        return routeKey;
    }

    /** The platform's own spelling. */
    public String getDBInsatnce() {
        return dbInstance;
    }

    public String getDbtype() {
        return dbType;
    }
}
