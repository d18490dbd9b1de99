package com.kingdee.bos.qing.util;

import java.util.Collection;

/** Stand-in for Qing's StringUtils. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }

    /** The items joined by separator; a null item counts as empty. */
    public static String join(char separator, Collection<String> items) {
        StringBuilder joined = new StringBuilder();
        boolean first = true;
        for (String item : items) {
            if (!first) {
                joined.append(separator);
            }
            first = false;
            if (item != null) {
                joined.append(item);
            }
        }
        return joined.toString();
    }
}
