package com.kingdee.bos.qing.util;

import java.util.Map;

/** Stand-in for Qing's MapUtils. */
public final class MapUtils {
    private MapUtils() {
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
