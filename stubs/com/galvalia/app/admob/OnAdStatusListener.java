/*
 * Stand-in for the app's AdMob layer (ads are not rebuilt): what an ad reports to its caller.
 */
package com.galvalia.app.admob;

public interface OnAdStatusListener {
    void onAdShow();

    /** The ad closed, or none could be shown; rewarded tells whether a reward was earned. */
    void onAdDismiss(boolean rewarded);
}
