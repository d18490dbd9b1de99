package kd.bos.db;

/** Stand-in for Cosmic's DBRoute: names one route of the host data "routes". */
public final class DBRoute {

    public static final DBRoute qing = of("qing");

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    String getRouteKey() {
        return routeKey;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
