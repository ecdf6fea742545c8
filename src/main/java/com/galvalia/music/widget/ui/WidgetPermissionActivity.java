package com.galvalia.music.widget.ui;

import android.app.Activity;
import android.os.Bundle;

import network.NetworkChecker;
import prompt.PromptManager;

/**
 * Opened from the widget's lyrics button while the overlay permission is missing: sends the user
 * to grant it and, once granted, turns the floating lyrics on and refreshes the widgets.
 */
public class WidgetPermissionActivity extends Activity implements PromptManager.PromptListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NetworkChecker.hasOverlayPermission(this)) {
            onPromptResult(PromptManager.REQUEST_OVERLAY);
            return;
        }
        PromptManager.getInstance(this).prompt(PromptManager.REQUEST_OVERLAY, this);
        NetworkChecker.requestOverlay(this);
        finish();
    }

    @Override
    public void onPromptResult(int requestCode) {
        config.MusixmatchConfig.setEnabled(this, true);
        android.content.Intent update = new android.content.Intent("com.galvalia.appwidget.action.APPWIDGET_UPDATE");
        update.setPackage(getPackageName());
        sendBroadcast(update);
        finish();
    }
}
