/*
 * Stand-in for the app's store, update and membership service (not rebuilt). It answers as a
 * store with no update and an unpaid user: isPro is false, no update is offered, and it opens
 * nothing outside the app. Only the members the app calls.
 */
package com.dalmelia.library.base.update;

import android.content.Context;
import android.net.Uri;

import com.dalmelia.lib.uitls.ThreadUtils;

public final class MarketUtils {
    private MarketUtils() {
    }

    /** The user has not paid. */
    public static boolean isPro(Context context) {
        return false;
    }

    /** The membership page is not available here; nothing opens. */
    public static void open(Context context, boolean fromSetting) {
    }

    /** Asks the update service for a new version; there is none to find. */
    public static void checkUpdate(Context context) {
    }

    public static boolean hasNewVersion(Context context) {
        return false;
    }

    public static boolean isForceUpdate(Context context) {
        return false;
    }

    public static boolean needsOfflineUpgrade(Context context) {
        return false;
    }

    /** No update is offered, so nothing opens. */
    public static void showUpdate(Context context, boolean force) {
    }

    public static boolean isMarketAvailable(Context context) {
        return ThreadUtils.isAppInstalled(context, "com.android.vending");
    }

    /** The store page of a package, in the given store app's scheme. */
    public static Uri getMarketUri(String marketPackage, String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }
}
