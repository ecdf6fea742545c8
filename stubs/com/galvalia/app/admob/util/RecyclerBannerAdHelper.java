/*
 * Stand-in for the app's in-list banner ad helper (ads are not rebuilt). It preloads no banner and
 * holds no ad views, so the lists show their items only.
 */
package com.galvalia.app.admob.util;

import android.content.Context;

import com.galvalia.app.admob.AdConstants;

public final class RecyclerBannerAdHelper {
    private RecyclerBannerAdHelper() {
    }

    public static void preloadAd(Context context, AdConstants.AdUnit adUnit, int position, int screenWidth, int adWidth) {
    }

    public static void pauseAdViews(AdConstants.AdUnit adUnit) {
    }

    public static void resumeAdViews(AdConstants.AdUnit adUnit) {
    }

    public static void destroyAdViews(AdConstants.AdUnit adUnit) {
    }
}
