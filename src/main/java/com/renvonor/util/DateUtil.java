package com.renvonor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting helpers.
 */
public class DateUtil {

    /**
     * Display format of record times such as a moment's createtime.
     */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    private DateUtil() {
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone.
     */
    public static String getDate(long millis) {
        return getDate(DEFAULT_PATTERN, millis);
    }

    /**
     * Formats epoch milliseconds with a SimpleDateFormat pattern in the default time zone.
     */
    public static String getDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
