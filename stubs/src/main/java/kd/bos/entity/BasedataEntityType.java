package kd.bos.entity;

import java.util.List;
import java.util.Map;

/** Stand-in for Cosmic's BasedataEntityType: an entity of "type": "basedata", with its number and name fields. */
public class BasedataEntityType extends MainEntityType {
    private final String numberProperty;
    private final String nameProperty;

    BasedataEntityType(String number, String caption, boolean dbIgnore, String primaryKeyName,
            List<Map<String, Object>> rows, String numberProperty, String nameProperty) {
        super(number, caption, dbIgnore, primaryKeyName, rows);
        this.numberProperty = numberProperty;
        this.nameProperty = nameProperty;
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public String getNameProperty() {
        return nameProperty;
    }
}
