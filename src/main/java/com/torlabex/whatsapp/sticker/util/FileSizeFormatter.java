package com.torlabex.whatsapp.sticker.util;

import android.content.Context;
import android.util.Pair;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.text.DecimalFormat;

import res.StringRes;

public abstract class FileSizeFormatter {
    private static String formatNumber(double value) {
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
        Context context = Framework.getContext();
        int formatResId = StringRes.file_size;
        Object obj = sizeAndUnit.first;
        return context.getString(formatResId, obj, sizeAndUnit.second);
    }

    public static Pair formatSize(double sizeInBytes, boolean forceMb) {
        double dSizeInKb = sizeInBytes / 1024.0d;
        if (dSizeInKb < 1.0d) {
            return new Pair("0", "KB");
        }
        double dSizeInMb = dSizeInKb / 1024.0d;
        if (dSizeInMb < 1.0d) {
            return new Pair(formatNumber(dSizeInKb), "KB");
        }
        double dSizeInGb = dSizeInMb / 1024.0d;
        return (dSizeInGb < 1.0d || forceMb) ? new Pair(formatNumber(dSizeInMb), "MB") : new Pair(formatNumber(dSizeInGb), "GB");
    }
}
