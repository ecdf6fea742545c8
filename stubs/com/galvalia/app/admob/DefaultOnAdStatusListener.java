/*
 * Stand-in for the app's AdMob layer (ads are not rebuilt): a listener whose callers override
 * only what they need.
 */
package com.galvalia.app.admob;

public class DefaultOnAdStatusListener implements OnAdStatusListener {
    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdDismiss(boolean rewarded) {
    }
}
