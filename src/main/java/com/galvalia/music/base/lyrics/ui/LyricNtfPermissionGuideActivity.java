/*
 * Walks the user through granting notification-listener access for lyrics, then hands off to the
 * next guide step. Tapping grant first asks for POST_NOTIFICATIONS on Android 13+ when
 * notifications are off, then enables the listener and shows a prompt. When the prompt reports
 * back, the activity relaunches itself so onResume can check FakeStatusChecker. Once access is
 * granted, onResume opens the overlay guide or the completion screen and finishes.
 */
package com.galvalia.music.base.lyrics.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import guide.BaseGuideActivity;
import network.NetworkChecker;
import app.notification.NotificationUtils;
import prompt.PromptManager;
import app.resources.LayoutIds;
import resources.ViewIds;
import status.FakeStatusChecker;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

import java.util.List;

public class LyricNtfPermissionGuideActivity extends BaseGuideActivity implements PromptManager.PromptListener {

    private View grantButton;
    private View skipButton;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.notificationGuideLayout);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the PromptManager instance obtained with this activity.
        PromptManager.getInstance(this).release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the settings round trip and the
        // self-relaunch, so access granted anywhere moves the guide forward.
        if (FakeStatusChecker.isGranted(this)) {
            openNextGuide();
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations make the handoff to the next guide screen look instant.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPromptResult(int requestCode) {
        // The CLEAR_TOP relaunch brings this activity back to the front, which runs onResume and
        // its grant check.
        ThreadUtils.runOnUiThread(this::relaunchSelf);
        // Logs one second later, and only if access has been granted by then.
        ThreadUtils.postDelayed(LyricNtfPermissionGuideActivity::logPermissionGranted, 1000);
    }

    private void bindViews() {
        grantButton = findViewById(ViewIds.actionButton);
        skipButton = findViewById(ViewIds.skipButton);

        grantButton.setOnClickListener(this::onGrantClick);
        skipButton.setOnClickListener(this::onSkipClick);
    }

    private void openNextGuide() {
        // If overlay permission is still missing, the user goes to that guide; otherwise the flow
        // is complete.
        if (!NetworkChecker.hasOverlayPermission(this)) {
            startActivity(new Intent(this, LyricFloatPermissionGuideActivity.class));
        } else {
            startActivity(new Intent(this, LyricGuideCompletedActivity.class));
        }
    }

    private void relaunchSelf() {
        restartActivity();
    }

    private void onGrantClick(View view) {
        requestNotificationPermission();
    }

    private void onSkipClick(View view) {
        closeGuide();
    }

    private static void logPermissionGranted() {
        if (FakeStatusChecker.isGranted(Framework.getContext())) {
            SLogger.du("notification access permission has granted");
        }
    }

    private void requestNotificationPermission() {
        // Both outcomes of the runtime request lead to enableNotificationListener, so refusing
        // notifications does not block the listener step.
        if (!NotificationUtils.isEnabled(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.requestPermissions(this, new PermissionCallbackAdapter() {
                @Override
                public void onAllGranted() {
                    enableNotificationListener();
                }

                @Override
                public void onDenied(List deniedPermissions, boolean isDeniedForever) {
                    enableNotificationListener();
                }
            }, Manifest.permission.POST_NOTIFICATIONS);
        } else {
            enableNotificationListener();
        }
    }

    private void closeGuide() {
        finish();
    }

    private void enableNotificationListener() {
        FakeStatusChecker.enable(this);
        PromptManager.getInstance(this).prompt(PromptManager.REQUEST_NOTIFICATION_ACCESS, this);
    }

    private void restartActivity() {
        Intent intent = new Intent(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
