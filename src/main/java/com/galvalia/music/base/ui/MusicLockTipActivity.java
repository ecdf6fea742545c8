/*
 * Shows a lock-screen prompt over the keyguard that pauses playback and vibrates for 200 ms when
 * it opens. Continue checks the media permission: if it is missing, the permission screen opens;
 * if it is granted, MusicLockActivity opens. Cancel only closes the prompt. Every exit goes
 * through the overridden finish, so the prompt leaves without a transition animation.
 */
package com.galvalia.music.base.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.ui.MPermissionActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.lang.reflect.Field;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import permission.PermissionUtils;

public class MusicLockTipActivity extends AppCompatActivity {

    private View continueButton, cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The window flag covers releases before API 27, and setShowWhenLocked covers API 27 and
        // later.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        }

        setContentView(LayoutIds.lockTipLayout);
        bindViews(getWindow().getDecorView());
        // Playback is paused as soon as the prompt appears, before the user picks an option.
        MediaPlayer.getInstance().pause();
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time focus returns, because the system can
        // clear them while the window is out of focus.
        if (hasFocus) {
            applyTransparentStatusBar();
        }
    }

    private void bindViews(View root) {
        continueButton = root.findViewById(ViewIds.continueButton);
        cancelButton = root.findViewById(ViewIds.cancelButton);
        continueButton.setOnClickListener(this::onContinueClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void applyTransparentStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Drops the translucent status flag and lets the window draw its own bar background, so
        // the transparent status color set next actually shows.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Clear the semi-transparent status bar tint the system decor view may still draw
        try {
            // Also clears the internal semi-transparent status bar color by reflection. Any
            // failure is ignored, and the screen then keeps whatever tint the system draws.
            Class<?> decorView = Class.forName("com.android.internal.policy.DecorView");
            Field field = decorView.getDeclaredField("mSemiTransparentStatusBarColor");
            field.setAccessible(true);
            field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);
        } catch (Exception e) {

        }
    }

    private void onContinueClick(View view) {
        proceedToMusicLock();
    }

    private void onCancelClick(View view) {
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations removes the exit transition on every path that finishes
        // this activity.
        overridePendingTransition(0, 0);
    }

    /**
     * 进入音乐锁屏页面
     */
    private void proceedToMusicLock() {
        if (!PermissionUtils.hasMediaPermission(Framework.getContext())) {
            Intent intent = new Intent(this, MPermissionActivity.class);
            // NEW_TASK is added because the permission screen is started and this prompt finishes
            // right away.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        // Started with the application context from Framework, not with this activity.
        startActivity(new Intent(Framework.getContext(), MusicLockActivity.class));
        finish();
    }
}
