/*
 * Transparent host that shows an ActivityExitDialog over itself half a second after creation, and
 * closes with no exit animation.
 */
package com.torlabex.download.engine.ui;

import android.os.Bundle;
import android.os.Handler;

import guide.BaseGuideActivity;
import app.ui.dialog.ActivityExitDialog;

import com.dalmelia.lib.uitls.ThreadUtils;

public class EngineCrashedActivity extends BaseGuideActivity {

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
        new Handler().postDelayed(this::showCrashDialog, 500);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void showCrashDialog() {
        // The activity may have been finished or destroyed during the 500 ms delay, in which case
        // no dialog is shown.
        if (ThreadUtils.isActivityAlive(this)) {
            new ActivityExitDialog(this).show();
        }
    }
}
