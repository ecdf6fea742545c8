/*
 * Final guide screen. On creation it enables lyrics, marks the guide completed and ready, and
 * broadcasts a settings-changed event inside the app. It then shows a share shortcut for each of
 * two fixed package constants that are installed, plus one for the first installed app from a
 * fixed list. Each share shortcut and the settings link hand off to another screen; every share
 * also finishes this one.
 */
package com.galvalia.music.base.lyrics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import network.NetworkChecker;

import status.FakeStatusChecker;

import app.notification.NotificationUtils;

import config.MusixmatchConfig;

import guide.GuideDialog;

import guide.BaseGuideActivity;

public class LyricGuideCompletedActivity extends BaseGuideActivity {

    private View shareXEntry;
    private View shareTEntry;
    private View customShareEntry;
    private View shareXHint;
    private View shareTHint;
    private View customShareHint;
    private TextView appNameText;
    private TextView settingsLinkText;
    private View closeEntry;
    private String selectedPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLyricGuideCompleted);
        bindViews();
        // Each share hint is made visible only when its package is installed.
        if (ThreadUtils.isAppInstalled(this, BaseConstants.Packages.TWITTER)) {
            shareXHint.setVisibility(View.VISIBLE);
        }
        if (ThreadUtils.isAppInstalled(this, BaseConstants.Packages.TELEGRAM)) {
            shareTHint.setVisibility(View.VISIBLE);
        }
        // The list is scanned in order and only the first installed package is used. If none is
        // installed, the custom hint keeps its layout visibility and selectedPackage stays null.
        String[] packages = {
                "com.apple.android.music",
                "com.aspiro.tidal",
                "com.tencent.qqmusic",
                "com.netease.cloudmusic"
        };
        // Names line up with packages by index, so both arrays must keep the same order and
        // length.
        int[] names = {
                StringIds.appleMusic,
                StringIds.tidal,
                StringIds.qqMusic,
                StringIds.neteaseMusic
        };
        for (int i = 0; i < packages.length; i++) {
            if (ThreadUtils.isAppInstalled(this, packages[i])) {
                customShareHint.setVisibility(View.VISIBLE);
                appNameText.setText(this.getString(names[i]));
                selectedPackage = packages[i];
                break;
            }
        }
        // The config is written before the broadcast, so receivers reading it on the event see the
        // new values.
        MusixmatchConfig.setEnabled(this, true);
        MusixmatchConfig.setGuideCompleted(this, true);
        MusixmatchConfig.setReady(true);
        notifySettingsChanged();
        // Shown only when the listener and overlay checks pass but POST_NOTIFICATIONS is
        // not granted.
        if (shouldShowGuideDialog()) {
            showGuideDialog();
        }
        SLogger.du("lyric config ready");
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    private void bindViews() {
        settingsLinkText = findViewById(ViewIds.actionButton);
        // This uses the same id as shareXEntry, as the T and custom hints do with their entries,
        // so making a hint visible shows the clickable entry itself.
        shareXHint = findViewById(ViewIds.shareXEntry);
        shareTHint = findViewById(ViewIds.shareTEntry);
        customShareHint = findViewById(ViewIds.customShareEntry);
        appNameText = findViewById(ViewIds.appNameText);
        shareXEntry = findViewById(ViewIds.shareXEntry);
        shareTEntry = findViewById(ViewIds.shareTEntry);
        customShareEntry = findViewById(ViewIds.customShareEntry);
        closeEntry = findViewById(ViewIds.closeButton);

        shareXEntry.setOnClickListener(v -> onShareXClick(v));
        shareTEntry.setOnClickListener(v -> onShareTClick(v));
        customShareEntry.setOnClickListener(v -> onCustomShareClick(v));
        settingsLinkText.setOnClickListener(v -> onOpenSettingsClick(v));
        closeEntry.setOnClickListener(v -> onCloseClick(v));
    }

    private void onShareXClick(View v) {
        shareToX();
    }

    private void onShareTClick(View v) {
        shareToT();
    }

    private void onCustomShareClick(View v) {
        shareToSelectedApp();
    }

    private void onOpenSettingsClick(View v) {
        openSettings();
    }

    private void onCloseClick(View v) {
        closeActivity();
    }

    private void notifySettingsChanged() {
        Intent event = new Intent();
        event.setAction("com.torlabex.action.lyric.settings.changed");
        // Setting the package limits delivery of the broadcast to this app's own receivers.
        event.setPackage(this.getPackageName());
        this.sendBroadcast(event);
    }

    private void openSettings() {
        Intent intent = new Intent(this, LyricSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void closeActivity() {
        finish();
    }

    private void shareToSelectedApp() {
        // Hands selectedPackage to the share helper and then finishes this screen; the X and T
        // shortcuts follow the same pattern.
        ThreadUtils.shareToPackage(this, selectedPackage);
        finish();
    }

    private void shareToX() {
        ThreadUtils.shareToPackage(this, BaseConstants.Packages.TWITTER);
        finish();
    }

    private void shareToT() {
        ThreadUtils.shareToPackage(this, BaseConstants.Packages.TELEGRAM);
        finish();
    }

    private boolean shouldShowGuideDialog() {
        return !NotificationUtils.isEnabled(this) &&
                FakeStatusChecker.isGranted(this) &&
                NetworkChecker.hasOverlayPermission(this);
    }

    private void showGuideDialog() {
        new GuideDialog(this).show();
    }
}
