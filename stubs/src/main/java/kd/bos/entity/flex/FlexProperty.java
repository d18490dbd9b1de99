package kd.bos.entity.flex;

import java.util.Map;

/**
 * Stand-in for Cosmic's FlexProperty: one flex property of the host data "flexProperties": its
 * "name", "enable" ("0" off), "valueType" ("1" base data of "valueSource", "2" assistant data,
 * else text) and "valueSource".
 */
public class FlexProperty {
    private final String name;
    private final String enable;
    private final String valueType;
    private final String valueSource;

    public FlexProperty(String key, Map<String, Object> property) {
        this.name = property.get("name") == null ? key : property.get("name").toString();
        this.enable = text(property.get("enable"));
        this.valueType = text(property.get("valueType"));
        this.valueSource = text(property.get("valueSource"));
    }

    public String getName() {
        return name;
    }

    public String getEnable() {
        return enable;
    }

    public String getValueType() {
        return valueType;
    }

    public String getValueSource() {
        return valueSource;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
