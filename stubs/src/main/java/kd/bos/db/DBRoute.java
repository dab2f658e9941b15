// Host platform stand-in: the route (database) a statement runs on; the stand-in has one.
package kd.bos.db;

public class DBRoute {

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    @Override
    public String toString() {
        return "DBRoute[" + routeKey + "]";
    }
}
