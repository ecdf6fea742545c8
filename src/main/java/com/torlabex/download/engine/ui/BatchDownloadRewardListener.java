/*
 * Continues the batch download after the reward ad closes. It records RESULT_OK with a "result"
 * extra saying whether the video was rewarded, then calls checkStoragePermissionAndDownload with
 * the list and resolution captured at construction.
 */
package com.torlabex.download.engine.ui;

import android.app.Activity;
import android.content.Intent;

import com.galvalia.app.admob.DefaultOnAdStatusListener;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.Resolution;

import java.util.List;

class BatchDownloadRewardListener extends DefaultOnAdStatusListener {
    final BatchDownloadProviderActivity activity;
    final List<MusicItemInfo> list;
    final Resolution resolution;

    BatchDownloadRewardListener(BatchDownloadProviderActivity activity, List<MusicItemInfo> list, Resolution resolution) {
        this.activity = activity;
        this.list = list;
        this.resolution = resolution;
    }

    @Override
    public void onAdDismiss(boolean isVideoRewarded) {
        Intent data = new Intent();
        data.putExtra("result", isVideoRewarded);
        activity.setResult(Activity.RESULT_OK, data);
        activity.checkStoragePermissionAndDownload(list, resolution);
    }
}
