/*
 * Ad callback for DownloadRewardProviderActivity: when the reward ad closes, it returns RESULT_OK
 * with a "result" extra saying whether the video was rewarded, then finishes the activity.
 */
package com.torlabex.download.engine.ui;

import android.app.Activity;
import android.content.Intent;

import com.galvalia.app.admob.DefaultOnAdStatusListener;

class DownloadRewardListener extends DefaultOnAdStatusListener {
    final DownloadRewardProviderActivity activity;

    DownloadRewardListener(DownloadRewardProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismiss(boolean isVideoRewarded) {
        Intent data = new Intent();
        data.putExtra("result", isVideoRewarded);
        activity.setResult(Activity.RESULT_OK, data);

        activity.finish();
    }
}
