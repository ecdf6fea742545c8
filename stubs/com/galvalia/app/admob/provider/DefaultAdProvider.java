/*
 * Stand-in for the app's in-list ad provider (AdMob is not rebuilt): it has no ad for any slot,
 * so the lists show their data rows only.
 */
package com.galvalia.app.admob.provider;

import android.content.Context;
import android.view.View;

import com.galvalia.app.admob.AdConstants;

import app.adlist.AdProvider;

public class DefaultAdProvider implements AdProvider {
    public DefaultAdProvider(Context context, AdConstants.AdUnit adUnit, int screenWidth, int adWidth) {
    }

    @Override
    public View getAdView(int slot) {
        return null;
    }

    @Override
    public void destroy() {
    }
}
