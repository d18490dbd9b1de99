package kd.bos.metadata.devportal;

/** Stand-in for the element of Cosmic's AppMetadata that holds the app's database route. */
public class AppElement {

    private final String dbRoute;

    public AppElement(String dbRoute) {
        this.dbRoute = dbRoute;
    }

    public String getDbRoute() {
        return dbRoute;
    }
}
