package kd.bos.dc.api.model;

/** Stand-in for Cosmic's DBObject (management center): a route's number (its key) and display name. */
public class DBObject {

    private final String number;
    private final String name;

    public DBObject(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
