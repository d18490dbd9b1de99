package com.kingdee.bos.qing.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for Qing's LogUtil: hands on to slf4j. */
public final class LogUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger("qing");

    private LogUtil() {
    }

    public static void info(String msg) {
        LOGGER.info(msg);
    }

    public static void warn(String msg) {
        LOGGER.warn(msg);
    }

    public static void error(String msg, Throwable e) {
        LOGGER.error(msg, e);
    }
}
