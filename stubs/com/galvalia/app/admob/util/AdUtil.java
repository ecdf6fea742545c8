/*
 * Stand-in for the app's AdMob layer (ads are not rebuilt). It loads no ad: every slot reports
 * no ad, a show call reports at once that no ad was shown (without a reward), so the callers'
 * own no-ad path runs.
 */
package com.galvalia.app.admob.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.OnAdStatusListener;

public final class AdUtil {
    private AdUtil() {
    }

    public static boolean isAdEnabled(AdConstants.AdUnit adUnit) {
        return false;
    }

    public static boolean isRewardAvailable(AdConstants.AdUnit adUnit) {
        return false;
    }

    /** No ad is being loaded, so preloading is never held back. */
    public static boolean isLimitPreloadStatus(AdConstants.AdUnit adUnit) {
        return false;
    }

    public static void preloadRewardAd(Context context, AdConstants.AdUnit adUnit) {
    }

    public static void preloadInterAd(Context context, AdConstants.AdUnit adUnit) {
    }

    public static void preloadAppOnAd(Context context, boolean force) {
    }

    public static void notifySchedulePreloadAppOnAd(Context context) {
    }

    public static void showRewardAd(Context context, AdConstants.AdUnit adUnit, OnAdStatusListener listener) {
        notShown(listener);
    }

    public static void showInterAd(Context context, AdConstants.AdUnit adUnit, OnAdStatusListener listener) {
        notShown(listener);
    }

    public static void showAppOnAd(Activity activity, OnAdStatusListener listener) {
        notShown(listener);
    }

    public static void showAppOnAdIfAvailable(Activity activity) {
    }

    public static boolean isAppOnReady(Context context) {
        return false;
    }

    public static boolean shouldWaitAppOnWhenStart() {
        return false;
    }

    /** Leaves the container empty. */
    public static void loadBannerAd(Context context, ViewGroup container, AdConstants.AdUnit adUnit, int width) {
    }

    /** Leaves the container empty; onLoaded is not called, as no ad loads. */
    public static void loadBannerAd(Context context, ViewGroup container, AdConstants.AdUnit adUnit, int width, int height, Runnable onLoaded) {
    }

    public static void destroyAdView(View adView) {
    }

    private static void notShown(OnAdStatusListener listener) {
        if (listener != null) {
            listener.onAdDismiss(false);
        }
    }
}
