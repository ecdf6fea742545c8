/*
 * Formats millisecond durations as mm:ss, or as hh:mm:ss from 3600 seconds up.
 */
package app.util;

import android.text.TextUtils;

abstract public class TimeFormatUtils {
    public static String getFormatPattern(long ms) {
        int seconds = (int) (ms / 1000);
        if (seconds >= 3600) {
            return "%02d:%02d:%02d";
        }

        return "%02d:%02d";
    }

    public static String formatWithPattern(String pattern, long ms) {
        // Negative input counts as zero and partial seconds are dropped. Example: 3725000 ms is
        // 3725 s, giving "01:02:05", or "02:05" with the minutes pattern, which drops the hours.
        // Any other pattern receives hour, minute and second; a null or empty pattern falls back
        // to hh:mm:ss.
        if (ms <= 0) {
            ms = 0;
        }

        int seconds = (int) (ms / 1000);
        int remainSecond = seconds % 60;
        int minute = (seconds / 60) % 60;
        int hour = (seconds / 3600);

        if ("%02d:%02d".equals(pattern)) {
            return String.format(pattern, minute, remainSecond);
        } else if ("%02d:%02d:%02d".equals(pattern)) {
            return String.format(pattern, hour, minute, remainSecond);
        }

        if (TextUtils.isEmpty(pattern)) {
            pattern = "%02d:%02d:%02d";
        }
        return String.format(pattern, hour, minute, remainSecond);
    }

    public static String formatMinutesSeconds(long ms) {
        return formatWithPattern("%02d:%02d", ms);
    }

    public static String formatHoursMinutesSeconds(long ms) {
        return formatWithPattern("%02d:%02d:%02d", ms);
    }

    public static String formatAuto(long ms) {
        int seconds = (int) (ms / 1000);
        // 3600000 ms gives "01:00:00", while 3599999 ms is 3599 s and gives "59:59".
        if (seconds >= 3600) {
            return formatHoursMinutesSeconds(ms);
        }

        return formatMinutesSeconds(ms);
    }
}
