/*
 * Shows the notification-permission dialog 100 ms after the screen is created, cancels the
 * notification with id 10110, and closes with no transition animation.
 */
package com.galvalia.music.base.ui;

import app.dialog2.NotificationPermissionDialog2;

import android.app.NotificationManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.ActivityMarker;

public class BGRunTIPActivity extends AppCompatActivity implements ActivityMarker {

    private void showTipDialog() {
        new NotificationPermissionDialog2(this).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is posted with a delay instead of shown directly inside onCreate.
        ThreadUtils.postDelayed(this::showTipDialog, 100);
        getSystemService(NotificationManager.class).cancel(10110);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
