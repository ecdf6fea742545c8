/*
 * Transparent host that reads a DownloadItem from the "downloadItem" extra and shows a
 * ProBannerDialog for it half a second later, closing with no exit animation.
 */
package com.torlabex.download.engine.ui;

import android.os.Bundle;
import android.os.Handler;

import guide.BaseGuideActivity;
import app.ui.dialog.ProBannerDialog;

import com.torlabex.download.engine.model.DownloadItem;
import com.dalmelia.lib.uitls.ThreadUtils;

public class ReviewWhenDownloadActivity extends BaseGuideActivity {

    @Override
    protected boolean representAnActivity() {
        return false;
    }

    @Override
    protected boolean useTransparentStyle() {
        return true;
    }

    @Override
    protected boolean needAdapterBackKey() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once in onCreate and captured by the delayed lambda; it is null when the extra is
        // absent.
        DownloadItem downloadItem = (DownloadItem) getIntent().getSerializableExtra("downloadItem");
        new Handler().postDelayed(() -> showReviewDialog(downloadItem), 500);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void showReviewDialog(DownloadItem item) {
        // The dialog is skipped if the activity is no longer alive when the delayed call runs.
        if (ThreadUtils.isActivityAlive(this)) {
            new ProBannerDialog(this, item).show();
        }
    }
}
