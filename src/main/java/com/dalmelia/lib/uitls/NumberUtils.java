package com.dalmelia.lib.uitls;

import java.text.NumberFormat;

/**
 * Number formatting for labels.
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The number with the locale's grouping, e.g. 12345 gives "12,345". */
    public static String format(long value) {
        return NumberFormat.getIntegerInstance().format(value);
    }
}
