package kd.bos.entity;

/** Stand-in for Cosmic's RefEntityType: a reference to a base data entity (its number, number and name fields). */
public class RefEntityType {
    private final String name;
    private final String numberProperty;
    private final String nameProperty;

    public RefEntityType(BasedataEntityType type) {
        this.name = type.getName();
        this.numberProperty = type.getNumberProperty();
        this.nameProperty = type.getNameProperty();
    }

    /** The referenced entity's number. */
    public String getName() {
        return name;
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public String getNameProperty() {
        return nameProperty;
    }
}
