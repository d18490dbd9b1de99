package kd.bos.entity.flex;

import java.util.Map;

import kd.bos.host.HostData;

/** Stand-in for Cosmic's FlexEntityMetaUtils: the flex properties of the host data "flexProperties" (key -> property). */
public final class FlexEntityMetaUtils {

    private FlexEntityMetaUtils() {
    }

    /** The flex property of that key; null when the host data has none. */
    @SuppressWarnings("unchecked")
    public static FlexProperty getFlexProperty(String key) {
        Object property = HostData.map("flexProperties").get(key);
        return property == null ? null : new FlexProperty(key, (Map<String, Object>) property);
    }
}
