package kd.bos.metadata.devportal;

/** Stand-in for Cosmic's AppMetadata: an app's id, number and element (its database route). */
public class AppMetadata {

    private final String id;
    private final String number;
    private final AppElement appElement;

    public AppMetadata(String id, String number, AppElement appElement) {
        this.id = id;
        this.number = number;
        this.appElement = appElement;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public AppElement getAppElement() {
        return appElement;
    }
}
