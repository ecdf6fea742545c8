/*
 * Shows a dialog-styled screen with the time left on SleepTimer, counting down once per second, at
 * 80% of the screen width. The OK button only closes it, while the stop button also stops
 * SleepTimer. The screen closes itself when the countdown reaches zero, and the local timer is
 * cancelled when the window detaches.
 */
package com.galvalia.music.base.ui;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.music.base.util.SleepTimer;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;
import com.dalmelia.library.base.application.ActivityMarker;

/**
 * 倒计时确认页面
 */
public class CountdownConfirmActivity extends ToolbarBaseActivity implements ActivityMarker {
    private View contentContainer;
    private TextView countdownText;
    private View confirmButton;
    private View cancelButton;
    private CountDownTimer countdownTimer;

    private void initViews() {
        countdownText = findViewById(ViewIds.countdown_text);
        contentContainer = findViewById(ViewIds.content_container);
        confirmButton = findViewById(ViewIds.ok_btn);
        cancelButton = findViewById(ViewIds.stop_timer_btn);
        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onConfirmClick(View view) {
        closeActivity();
    }

    private void onCancelClick(View view) {
        cancelCountdownAndClose();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    private void cancelCountdownAndClose() {
        // Stops the shared sleep timer itself, not just this screen's display.
        SleepTimer.getInstance().stop();
        finish();
    }

    @Override
    protected boolean isDialogStyle() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_countdown_confirm);
        initViews();
        long remainingMs = SleepTimer.getInstance().getRemainingMillis();
        // With no time left, no countdown runs and the text keeps its layout value.
        if (remainingMs > 0) {
            countdownTimer = new CountDownTimer(remainingMs, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds are truncated; for example, 90500 ms shows as 90 seconds.
                    countdownText.setText(TimeFormatter.format((int) (millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    finish();
                }
            }.start();
        }
        // The cast requires the container's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        // For example, a 1080 px wide screen gives a width of 864 px.
        layoutParams.width = (int) (ThreadUtils.getScreenWidth(this) * 0.8);
        contentContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countdownTimer != null) {
            // Cancelling stops further ticks and the onFinish call after the window is gone.
            countdownTimer.cancel();
        }
    }
}
