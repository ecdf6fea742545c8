/*
 * Asks for the overlay permission and resumes playback once it is granted. The settings button
 * finishes at once if the permission already exists; otherwise it starts a prompt and opens the
 * system overlay request. onResume checks again each time the user comes back. A granted
 * permission restarts the current MediaPlayer item, returns RESULT_OK and finishes.
 */
package com.torlabex.download.engine.ui;

import guide.BaseGuideActivity;
import network.NetworkChecker;
import prompt.PromptManager;
import prompt.PromptManager.PromptListener;
import app.res.ids.CommonStringIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;
import player.PlayerUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.dalmelia.lib.uitls.ThreadUtils;

public class MPermissionActivity extends BaseGuideActivity implements PromptListener {

    private TextView messageView;
    private View settingsButton;
    private View cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_m_permission);
        initViews();
        // The tip text is a format string filled with the permission's display name.
        messageView.setText(getString(CommonStringIds.permission_tip_format, getString(CommonStringIds.permission_name)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the PromptManager instance that requestPermission uses for this activity.
        PromptManager.getInstance(this).release();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so a permission that is already granted
        // closes the screen right after it opens.
        if (NetworkChecker.hasOverlayPermission(this)) {
            MusicItemInfo itemInfo = MediaPlayer.getInstance().getCurrentItem();
            if (itemInfo != null) {
                // Playback restarts only when MediaPlayer has a current item; the result is OK
                // either way.
                PlayerUtils.startPlayback(this, itemInfo);
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected boolean needAdapterBackKey() {
        return false;
    }

    private void initViews() {
        messageView = findViewById(ViewIds.message);
        settingsButton = findViewById(ViewIds.primary_button);
        cancelButton = findViewById(ViewIds.secondary_button);

        settingsButton.setOnClickListener(this::onSettingsClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onSettingsClick(View v) {
        requestPermission();
    }

    private void onCancelClick(View v) {
        closeActivity();
    }

    private void restartActivity() {
        relaunchSelf();
    }

    private void requestPermission() {
        if (NetworkChecker.hasOverlayPermission(this)) {
            finish();
        } else {
            // Both the prompt and the system overlay request are started; onPromptResult later
            // checks the permission again.
            PromptManager.getInstance(this).prompt(2, this);
            NetworkChecker.requestOverlay(this);
        }
    }

    private void closeActivity() {
        finish();
    }

    private void relaunchSelf() {
        Intent intent = new Intent(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onPromptResult(int requestCode) {
        if (NetworkChecker.hasOverlayPermission(this)) {
            // Relaunching this activity with CLEAR_TOP makes onResume run again. There it sees the
            // granted permission and finishes with RESULT_OK.
            ThreadUtils.runOnUiThread(this::restartActivity);
        }
    }
}
