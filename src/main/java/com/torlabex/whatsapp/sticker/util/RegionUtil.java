package com.torlabex.whatsapp.sticker.util;

import android.content.Context;
import android.net.Uri;

import com.dalmelia.lib.uitls.ThreadUtils;

public class RegionUtil {
    /** The store page of an app: the Play Store's own link when the store is installed, else the web page. */
    public static Uri getStoreUri(Context context, String packageName) {
        if (ThreadUtils.isAppInstalled(context, "com.android.vending")) {
            return Uri.parse("market://details?id=" + packageName);
        }
        return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }
}
