package kd.bos.dataentity.entity;

import java.util.Map;

/** Stand-in for Cosmic's DynamicObject: one row of host data, read by property name. */
public class DynamicObject {
    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }
}
