package com.kingdee.bos.qing.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for Qing's DateUtils: parses yyyy-MM-dd HH:mm:ss and yyyy-MM-dd. */
public final class DateUtils {
    private DateUtils() {
    }

    public static Date stringToDateTime(String text) throws ParseException {
        return parse(text, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date stringToDate(String text) throws ParseException {
        return parse(text, "yyyy-MM-dd");
    }

    private static Date parse(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }
}
