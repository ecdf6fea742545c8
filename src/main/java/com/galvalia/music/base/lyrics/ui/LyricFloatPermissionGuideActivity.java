/*
 * Each onResume checks the overlay permission; once it is present, the screen opens the next step
 * and finishes. That next step is the notification-listener screen if FakeStatusChecker fails, and
 * the completion screen otherwise. The grant button may first ask for POST_NOTIFICATIONS, then
 * opens the overlay request and registers with PromptManager. When that prompt reports back with
 * the permission granted, the activity relaunches itself. The PromptManager is released in
 * onDestroy.
 */
package com.galvalia.music.base.lyrics.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import app.resources.LayoutIds;
import resources.ViewIds;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

import network.NetworkChecker;

import status.FakeStatusChecker;

import app.notification.NotificationUtils;

import prompt.PromptManager;

import com.dalmelia.lib.uitls.ThreadUtils;

import guide.BaseGuideActivity;

/**
 * Guide step that asks for the overlay permission, requesting POST_NOTIFICATIONS first where the
 * platform needs it, then moves on to the next step.
 */
public class LyricFloatPermissionGuideActivity extends BaseGuideActivity implements PromptManager.PromptListener {

    private View grantButton;
    private View skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLyricFloatPermissionGuide);
        bindViews();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on return from the system overlay screen, so granting there moves the
        // guide on without further taps.
        if (NetworkChecker.hasOverlayPermission(this)) {
            openNextGuide();
            finish();
        }
    }

    @Override
    public void onPromptResult(int requestId) {
        if (NetworkChecker.hasOverlayPermission(this)) {
            // The relaunch is posted to the UI thread, and nothing happens if the permission is
            // still missing.
            ThreadUtils.runOnUiThread(() -> returnToGuide());
        }
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }


    private void bindViews() {
        grantButton = findViewById(ViewIds.actionButton);
        skipButton = findViewById(ViewIds.closeButton);

        grantButton.setOnClickListener(v -> onGrantClick(v));
        skipButton.setOnClickListener(v -> onSkipClick(v));
    }

    private void openNextGuide() {
        if (!FakeStatusChecker.isGranted(this)) {
            startActivity(new Intent(this, LyricNtfPermissionGuideActivity.class));
        } else {
            startActivity(new Intent(this, LyricGuideCompletedActivity.class));
        }
    }

    private void onGrantClick(View v) {
        requestNotificationPermission();
    }

    private void onSkipClick(View v) {
        closeGuide();
    }

    private void returnToGuide() {
        restartActivity();
    }

    private void requestNotificationPermission() {
        // Below API 33 (TIRAMISU) there is no runtime POST_NOTIFICATIONS permission, so the
        // request is skipped. It is also skipped when notifications are already enabled.
        if (NotificationUtils.isEnabled(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            enableFloatLyric();
            return;
        }
        // Granted and denied both continue to the overlay request, so refusing notifications does
        // not block the guide.
        PermissionUtils.requestPermissions(this, new PermissionCallbackAdapter() {
            @Override
            public void onAllGranted() {
                continueAfterPermission(LyricFloatPermissionGuideActivity.this);
            }

            @Override
            public void onDenied(List deniedList, boolean forever) {
                continueAfterPermission(LyricFloatPermissionGuideActivity.this);
            }

        }, "android.permission.POST_NOTIFICATIONS");
    }

    private void closeGuide() {
        finish();
    }

    private void enableFloatLyric() {
        NetworkChecker.requestOverlay(this);
        // The result comes back through onPromptResult.
        PromptManager.getInstance(this).prompt(PromptManager.REQUEST_OVERLAY, this);
    }

    private void restartActivity() {
        Intent intent = new Intent(this, getClass());
        // CLEAR_TOP removes anything above this activity and relaunches it, so onResume repeats
        // the permission check.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PromptManager.getInstance(this).release();
    }

    /**
     * Gives the anonymous permission callback an explicit activity reference through which to call
     * enableFloatLyric.
     */
    static void continueAfterPermission(LyricFloatPermissionGuideActivity activity) {
        activity.enableFloatLyric();
    }
}
