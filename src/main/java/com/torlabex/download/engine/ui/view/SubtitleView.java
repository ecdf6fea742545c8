/*
 * Draws up to three subtitle lines over the player: a primary and a dual line fed by
 * SubtitleTextChangedEvent, and an internal line fed by the player's SubtitleTextEvent. Style and
 * visibility come from SubtitleSettings through applyConfig, which runs on construction, on
 * SubtitleStyleChangedEvent and when the player starts parsing an item. The view listens to the
 * EventBus and to the player's parse listener only while attached to a window. It can be dragged
 * by touch when the setting allows it, and isMoving and isPreviewMode change how empty text is
 * handled.
 */
package com.torlabex.download.engine.ui.view;

import app.res.ids.ViewIds;
import app.res.ids.LayoutIds2;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.taurus.playerbase.event.SubtitleTextEvent;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.SubtitleStyleChangedEvent;
import com.torlabex.download.engine.event.SubtitleTextChangedEvent;
import com.torlabex.download.engine.event.SubtitleTrackChangedEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SubtitleSettings;
import com.dalmelia.lib.uitls.ThreadUtils;

import android.animation.AnimatorListenerAdapter;

import player.ParseListener;
import player.ParseListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import androidx.core.graphics.ColorUtils;

public class SubtitleView extends LinearLayout {
    private static final int MESSAGE_HIDE = 1012;

    private TextView subtitleTV;
    private TextView dualSubtitleTV;
    private TextView internalSubtitleTV;

    private boolean isSubtitleVisible;
    private boolean isDualSubtitleVisible;
    private boolean isPreviewMode;

    /**
     * dX and dY hold the offset from the finger's raw position to the view's position at
     * ACTION_DOWN, so the view keeps its grab point while moving.
     */
    private boolean isDragEnabled;
    private boolean isMoving;
    private float dX;
    private float dY;

    /**
     * Any message fades the internal line; scheduleHideSubtitle is the only sender.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            fadeoutView(internalSubtitleTV);
        }
    };

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.subtitleView, this, true);
        setOrientation(VERTICAL);
        subtitleTV = findViewById(ViewIds.subtitleTV);
        dualSubtitleTV = findViewById(ViewIds.dualSubtitleTV);
        internalSubtitleTV = findViewById(ViewIds.internalSubtitleTV);
        applyConfig();
    }

    /**
     * A line counts as having a line above it when something visible sits over it: the dual line
     * when the primary is on, the internal line when either is on.
     */
    private void applyConfig() {
        if (subtitleTV == null) {
            return;
        }
        isSubtitleVisible = SubtitleSettings.isCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex.SUB1);
        isDualSubtitleVisible = SubtitleSettings.isCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex.SUB2);

        applyTextView(subtitleTV, false);
        applyTextView(dualSubtitleTV, isSubtitleVisible);
        applyTextView(internalSubtitleTV, isSubtitleVisible || isDualSubtitleVisible);

        subtitleTV.setVisibility(isSubtitleVisible ? VISIBLE : GONE);
        dualSubtitleTV.setVisibility(isDualSubtitleVisible ? VISIBLE : GONE);
        isDragEnabled = SubtitleSettings.isSubtitleDraggable();
    }

    /**
     * textSize is an int, so each compound multiply truncates. With a setting of 16, landscape
     * gives 20 (from 20.8) and, with a line above, 16 (20 × 0.8). Portrait with a line above gives
     * 14 (from 14.4).
     */
    private void applyTextView(TextView textView, boolean hasLineAbove) {
        int textSize = SubtitleSettings.getSubtitleTextSize();
        if (isLandScape()) {
            textSize *= 1.3f;
            if (hasLineAbove) {
                textSize *= 0.8f;
            }
        } else {
            if (hasLineAbove) {
                textSize *= 0.9f;
            }
        }
        textView.setTextSize(textSize);
        textView.setTextColor(SubtitleSettings.getSubtitleTextColor());

        // Background transparency is a percentage; convert it to an alpha value
        int alpha = (int) ((1 - SubtitleSettings.getSubtitleBgTrans() * 1.0f / 100) * 255);
        // The layout must give each TextView a GradientDrawable background, or this cast throws.
        GradientDrawable back = (GradientDrawable) textView.getBackground();
        back.setColor(ColorUtils.setAlphaComponent(SubtitleSettings.getSubtitleBgColor(), alpha));
        textView.setBackground(back);
    }

    /**
     * Once the 200 ms fade ends, alpha is put back to 1 before hiding, so the next
     * setVisibility(VISIBLE) shows the line fully opaque.
     */
    private void fadeoutView(final View view) {
        if (!view.isShown()) {
            return;
        }
        view.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(1);
                view.setVisibility(GONE);
            }
        }).start();
    }

    private boolean isLandScape() {
        return ThreadUtils.isLandscape(getContext());
    }

    /**
     * Restarting the countdown means the internal line fades only after 2 s without a new event.
     */
    private void scheduleHideSubtitle() {
        mHandler.removeMessages(MESSAGE_HIDE);
        mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE, 2000);
    }

    /**
     * onDetachedFromWindow undoes both registrations and drops a pending fade, so a detached view
     * gets no events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        MediaPlayer.getInstance().addParseListener(mDefaultParseListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        MediaPlayer.getInstance().removeParseListener(mDefaultParseListener);
        mHandler.removeMessages(MESSAGE_HIDE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigChanged(SubtitleStyleChangedEvent event) {
        applyConfig();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleTrackChangedEvent(SubtitleTrackChangedEvent event) {
        subtitleTV.setVisibility(GONE);
        dualSubtitleTV.setVisibility(GONE);
        internalSubtitleTV.setVisibility(GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleTextChanged(SubtitleTextChangedEvent event) {
        if (isPreviewMode && TextUtils.isEmpty(event.getContent())) {
            return;
        }

        // While casting only the primary line is hidden; the dual line keeps its last state.
        if (MediaPlayer.getInstance().isCasting()) {
            subtitleTV.setVisibility(GONE);
            return;
        }

        // While the view is being dragged, empty text is ignored so the line stays visible.
        if (isMoving && TextUtils.isEmpty(event.getContent())) {
            return;
        }
        // The event's dual flag picks the line, which shows only if its setting is on and the text
        // is non-empty.
        if (MediaPlayer.getInstance().isFloating()) {
            subtitleTV.setVisibility(GONE);
            dualSubtitleTV.setVisibility(GONE);
        } else if (event.isDual()) {
            dualSubtitleTV.setText(event.getContent());
            dualSubtitleTV.setVisibility(isDualSubtitleVisible && !TextUtils.isEmpty(event.getContent()) ? VISIBLE : GONE);
            if (TextUtils.isEmpty(event.getContent())) {
                fadeoutView(dualSubtitleTV);
            }
        } else {
            subtitleTV.setText(event.getContent());
            subtitleTV.setVisibility(isSubtitleVisible && !TextUtils.isEmpty(event.getContent()) ? VISIBLE : GONE);
            if (TextUtils.isEmpty(event.getContent())) {
                fadeoutView(subtitleTV);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExoSubtitleTextEvent(SubtitleTextEvent event) {
        // The internal line ignores the visibility settings and shows whenever it has text.
        if (MediaPlayer.getInstance().isFloating()) {
            internalSubtitleTV.setVisibility(GONE);
            return;
        }

        internalSubtitleTV.setText(event.getContent());
        internalSubtitleTV.setVisibility(!TextUtils.isEmpty(event.getContent()) ? VISIBLE : GONE);

        scheduleHideSubtitle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDragEnabled) {
            return super.onTouchEvent(event);
        }

        // Returning true for DOWN is what lets this view receive the following MOVE and UP events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dX = getX() - event.getRawX();
                dY = getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getRawX() + dX;
                float newY = event.getRawY() + dY;
                setX(newX);
                setY(newY);
                isMoving = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                break;
            // Other actions are not consumed.
            default:
                return false;
        }
        return true;
    }

    private ParseListener mDefaultParseListener = new ParseListenerAdapter() {
        @Override
        public void onParseStart(MusicItemInfo curMusic) {
            applyConfig();
        }
    };

    /**
     * The next applyConfig reads the setting again and can turn the primary line back off.
     */
    public void setPreviewMode(boolean enable) {
        isPreviewMode = enable;
        if (enable) {
            isSubtitleVisible = true;
        }
    }
}
