package com.renvonor.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formatting helpers.
 */
public class NumberUtil {

    private NumberUtil() {
    }

    /**
     * Formats an amount with thousands separators, e.g. 200000 gives "200,000".
     */
    public static String format(int number) {
        return NumberFormat.getIntegerInstance(Locale.US).format(number);
    }
}
