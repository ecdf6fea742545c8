/*
 * Transparent host that shows an ExitConfirmDialog 100 ms after creation, passing the activity as
 * both constructor arguments, and closes with no exit animation.
 */
package com.torlabex.download.engine.ui;

import android.os.Bundle;
import android.os.Handler;

import guide.BaseGuideActivity;
import app.ui.dialog.ExitConfirmDialog;

import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.ActivityMarker;

public class PIPPermissionActivity extends BaseGuideActivity implements ActivityMarker {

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
        new Handler().postDelayed(this::showPipPermissionDialog, 100);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void showPipPermissionDialog() {
        // Skips the dialog when the activity was finished or destroyed during the delay.
        if (ThreadUtils.isActivityAlive(this)) {
            new ExitConfirmDialog(this, this).show();
        }
    }

}
