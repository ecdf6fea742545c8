/*
 * Entry screen of the lyric guide. If the notification-listener, overlay and notification checks
 * all pass at creation, it goes straight to LyricSettingActivity and finishes. Otherwise the grant
 * button sends the user to the first missing step.
 */
package com.galvalia.music.base.lyrics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.resources.LayoutIds;
import resources.ViewIds;

import network.NetworkChecker;

import status.FakeStatusChecker;

import app.notification.NotificationUtils;

import config.MusixmatchConfig;

import guide.BaseGuideActivity;

public class LyricGuideActivity extends BaseGuideActivity {

    private View grantButton;
    private View skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLyricGuide);
        // Views are bound before the check, so the layout is set even when the activity finishes
        // at once.
        bindViews();
        if (allPermissionsGranted()) {
            startActivity(new Intent(this, LyricSettingActivity.class));
            finish();
        }
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    private boolean allPermissionsGranted() {
        boolean notifAllowed = FakeStatusChecker.isGranted(this);
        boolean floatAllowed = NetworkChecker.hasOverlayPermission(this);
        boolean postAllowed = NotificationUtils.isEnabled(this);
        // All three must pass. For example, listener and overlay granted with notifications off
        // returns false, so the guide screen stays up.
        return notifAllowed && floatAllowed && postAllowed;
    }

    private void bindViews() {
        grantButton = findViewById(ViewIds.actionButton);
        skipButton = findViewById(ViewIds.closeButton);

        grantButton.setOnClickListener(v -> onGrantClick(v));
        skipButton.setOnClickListener(v -> onSkipClick(v));
    }

    private void onGrantClick(View v) {
        proceedToNext();
    }

    private void onSkipClick(View v) {
        closeGuide();
    }

    /**
     * Steps are checked in a fixed order: notification listener first, then the overlay permission.
     * POST_NOTIFICATIONS is not checked here, so with both passing the guide is marked complete
     * regardless of it.
     */
    private void proceedToNext() {
        if (!FakeStatusChecker.isGranted(this)) {
            startActivity(new Intent(this, LyricNtfPermissionGuideActivity.class));
            finish();
        } else if (!NetworkChecker.hasOverlayPermission(this)) {
            startActivity(new Intent(this, LyricFloatPermissionGuideActivity.class));
            finish();
        } else {
            MusixmatchConfig.setGuideCompleted(this, true);
            // In this branch the activity is not finished, so it stays under the settings screen.
            startActivity(new Intent(this, LyricSettingActivity.class));
        }
    }

    private void closeGuide() {
        finish();
    }
}
