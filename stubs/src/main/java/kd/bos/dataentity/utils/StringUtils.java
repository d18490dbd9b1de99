package kd.bos.dataentity.utils;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Cosmic's dataentity StringUtils. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Splits around each occurrence of separator, leaving out empty pieces; null gives an empty array. */
    public static String[] split(String str, String separator) {
        if (str == null) {
            return new String[0];
        }
        if (separator == null || separator.isEmpty()) {
            return str.isEmpty() ? new String[0] : new String[] {str};
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int at;
        while ((at = str.indexOf(separator, start)) >= 0) {
            if (at > start) {
                parts.add(str.substring(start, at));
            }
            start = at + separator.length();
        }
        if (start < str.length()) {
            parts.add(str.substring(start));
        }
        return parts.toArray(new String[0]);
    }

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
