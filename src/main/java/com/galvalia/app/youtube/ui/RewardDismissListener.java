/*
 * Holds a pending download (the picker activity, the chosen items and a resolution) until the
 * reward ad closes, then hands the items and resolution to the activity's downloadVideos.
 */
package com.galvalia.app.youtube.ui;

import com.galvalia.app.admob.DefaultOnAdStatusListener;
import com.torlabex.download.engine.model.Resolution;

import java.util.List;

class RewardDismissListener extends DefaultOnAdStatusListener {
    final YTVideoSelectActivity activity;
    final List list;
    final Resolution resolution;

    RewardDismissListener(YTVideoSelectActivity activity, List list, Resolution resolution) {
        this.activity = activity;
        this.list = list;
        this.resolution = resolution;
    }

    @Override
    public void onAdDismiss(boolean earnReward) {
        // The earnReward flag is not read, so the download starts whether or not the ad was
        // watched to the end.
        activity.downloadVideos(list, resolution);
    }
}
