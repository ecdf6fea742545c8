package app.adlist;

import android.view.View;

/** Hands an AdListAdapter the ad view for each ad slot of its list. */
public interface AdProvider {
    /** The ad view for the slot (0 for the first ad row), or null while the slot has no ad. */
    View getAdView(int slot);

    void destroy();
}
