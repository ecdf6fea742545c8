/*
 * Offers a reward ad and reports the outcome to the caller through the activity result. 100 ms
 * after creation it decides whether an ad can be offered. Confirming the dialog shows the ad, and
 * DownloadRewardListener then returns RESULT_OK with whether the video was rewarded.
 */
package com.torlabex.download.engine.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import guide.BaseGuideActivity;
import app.ui.dialog.RewardAdDialog;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.torlabex.whatsapp.sticker.base.Framework;

public class DownloadRewardProviderActivity extends BaseGuideActivity {

    @Override
    protected boolean needAdapterBackKey() {
        return false;
    }

    @Override
    protected boolean representAnActivity() {
        return false;
    }

    @Override
    protected boolean useTransparentStyle() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().postDelayed(this::onDelayedStart, 100);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void onDelayedStart() {
        showRewardAdOrFinish();
    }

    /**
     * Three outcomes reach the caller. RESULT_OK with "result" false comes back when ads are off,
     * fake status is set or the unit is disabled. RESULT_OK with the rewarded flag comes back
     * after the ad. RESULT_CANCELED comes back when the dialog is cancelled.
     */
    private void showRewardAdOrFinish() {
        if (Framework.getConfig().isAdEnabled()
                && !Framework.getConfig().isFakeStatus()
                && AdUtil.isAdEnabled(AdConstants.AdUnit.DOWNLOAD_REWARD)) {
            RewardAdDialog rewardDialog = new RewardAdDialog(this, AdConstants.AdUnit.DOWNLOAD_REWARD, false);
            rewardDialog.setListener(this::showRewardAd);
            rewardDialog.setCancelListener(this::cancelResult);
            rewardDialog.show();
        } else {
            Intent data = new Intent();
            data.putExtra("result", false);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void showRewardAd() {
        AdUtil.showRewardAd(this, AdConstants.AdUnit.DOWNLOAD_REWARD, new DownloadRewardListener(this));
    }

    private void cancelResult() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
