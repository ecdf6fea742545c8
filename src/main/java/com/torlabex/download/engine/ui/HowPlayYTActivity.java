/*
 * Transparent host that shows the YouTube play guide dialog over itself 100 ms after creation, and
 * closes with no exit animation.
 */
package com.torlabex.download.engine.ui;

import android.os.Bundle;
import android.os.Handler;

import guide.BaseGuideActivity;
import app.ui.dialog.YtPlayGuideDialog;

import com.dalmelia.lib.uitls.ThreadUtils;

public class HowPlayYTActivity extends BaseGuideActivity {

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
        new Handler().postDelayed(this::showHowToPlayDialog, 100);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void showHowToPlayDialog() {
        // Skips the dialog if the activity was finished or destroyed while the delayed call was
        // pending.
        if (ThreadUtils.isActivityAlive(this)) {
            new YtPlayGuideDialog(this).show();
        }
    }
}
