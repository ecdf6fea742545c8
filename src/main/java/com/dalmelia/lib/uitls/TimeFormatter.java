package com.dalmelia.lib.uitls;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Play times as "m:ss" or "h:mm:ss".
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** 75 gives "01:15", 3725 gives "1:02:05"; negative times count as 0. */
    public static String format(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** The milliseconds of a "m:ss" or "h:mm:ss" text; 0 when it is not one. */
    public static int parseDuration(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        long seconds = 0;
        for (String part : text.trim().split(":")) {
            try {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return (int) (seconds * 1000);
    }
}
