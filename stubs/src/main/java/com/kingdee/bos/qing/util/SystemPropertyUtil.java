package com.kingdee.bos.qing.util;

/** Stand-in for Qing's SystemPropertyUtil: a system property, or the default when unset. */
public final class SystemPropertyUtil {
    private SystemPropertyUtil() {
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
