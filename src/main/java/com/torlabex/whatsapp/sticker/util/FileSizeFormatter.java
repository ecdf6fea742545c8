/*
 * Turns a byte count into a number and a unit (KB, MB or GB), dividing by 1024 at each step, and
 * getSizeText fills the localized file_size string with that pair.
 */
package com.torlabex.whatsapp.sticker.util;

import android.util.Pair;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.text.DecimalFormat;

import res.StringRes;

public abstract class FileSizeFormatter {
    private static String formatNumber(double value) {
        // The pattern keeps one decimal place with grouping but drops the leading zero below 1, so
        // 0.5 formats as ".5" and becomes "0.5"; an exact zero returns "0".
        DecimalFormat decimalFormat = new DecimalFormat(",###.0");
        if (value == 0.0d) {
            return "0";
        }
        String format = decimalFormat.format(value);
        if (format.startsWith(".")) {
            return "0" + format;
        }
        return format;
    }

    public static String getSizeText(double bytes) {
        Pair sizeAndUnit = formatSize(bytes, false);
        return Framework.getContext().getString(StringRes.file_size, sizeAndUnit.first, sizeAndUnit.second);
    }

    /**
     * Anything under 1024 bytes gives "0" KB, and 1536 bytes gives "1.5" KB. 3221225472 bytes
     * gives "3.0" GB, or "3,072.0" MB when forceMb is set, with commas in a locale that groups
     * with commas.
     */
    public static Pair formatSize(double sizeInBytes, boolean forceMb) {
        double sizeInKb = sizeInBytes / 1024.0d;
        if (sizeInKb < 1.0d) {
            return new Pair("0", "KB");
        }
        double sizeInMb = sizeInKb / 1024.0d;
        if (sizeInMb < 1.0d) {
            return new Pair(formatNumber(sizeInKb), "KB");
        }
        double sizeInGb = sizeInMb / 1024.0d;
        return (sizeInGb < 1.0d || forceMb) ? new Pair(formatNumber(sizeInMb), "MB") : new Pair(formatNumber(sizeInGb), "GB");
    }
}
