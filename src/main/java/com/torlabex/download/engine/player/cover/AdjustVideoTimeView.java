/*
 * Lets the user shift subtitle timing in 500 ms steps, then keep or discard the shift. Each
 * advance, delay or onAdjusted call adds its step to a running total, refreshes the label and
 * passes just that step to the listener. The listener is the SubtitleManager singleton while the
 * view is attached to a window and null otherwise. Confirming a non-zero total hides the view,
 * reports and resets the total and posts a SaveSubtitleEvent from an executor task; confirming
 * zero or pressing back reports zero and saves nothing.
 */
package com.torlabex.download.engine.player.cover;

import app.res.ids.CommonStringIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.SaveSubtitleEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SubtitleManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtils;

public class AdjustVideoTimeView extends LinearLayout {
    /**
     * Step, in milliseconds, added or subtracted by each advance or delay click.
     */
    private static final long ADJUST_VALUE = 500;
    /**
     * Subtitle slot named in every listener call and in the saved event; SUB1 until attacheInfo
     * sets another.
     */
    private MediaPlayer.SubtitleIndex mSubtitleIndex = MediaPlayer.SubtitleIndex.SUB1;
    private TextView adjustTimeTV;
    private View mAdvanceIV;
    private View mDelayIV;
    private View mConfirmIV;
    private View mBackIV;
    /**
     * Running offset of this session in milliseconds, positive after advances and negative after
     * delays; only reset() sets it back to zero.
     */
    private long mAdjustedTime;
    /**
     * Set on attach and cleared on detach, so clicks while detached change the total and label but
     * notify no one.
     */
    private OnVideoAdjustListener mOnVideoAdjustListener;
    /**
     * Item carried into the SaveSubtitleEvent on confirm; null until attacheInfo is called.
     */
    private MusicItemInfo mMusicItemInfo;

    public AdjustVideoTimeView(Context context) {
        this(context, null);
    }

    public AdjustVideoTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.adjust_video_time_view, this);
        bindView(this);
    }

    private void bindView(View rootView) {
        adjustTimeTV = rootView.findViewById(ViewIds.adjust_time_tv);
        mAdvanceIV = rootView.findViewById(ViewIds.advance_iv);
        mDelayIV = rootView.findViewById(ViewIds.delay_iv);
        mConfirmIV = rootView.findViewById(ViewIds.confirm_iv);
        mBackIV = rootView.findViewById(ViewIds.back_iv);

        mAdvanceIV.setOnClickListener(v -> onAdvanceClicked());
        mDelayIV.setOnClickListener(v -> onDelayClicked());
        mConfirmIV.setOnClickListener(v -> onConfirmBtnClicked());
        mBackIV.setOnClickListener(v -> onRestoreTimeClicked());
    }

    // Milliseconds shown as seconds with one decimal place
    private String formatAdjustTime() {
        // Worked: 1500 gives 15.0, rounded to 15, then 1.5; Math.round rounds halves upward, so
        // 1250 shows 1.3 and -1250 shows -1.2.
        return getContext().getResources().getString(CommonStringIds.adjust_time_format, String.valueOf(Math.round(mAdjustedTime * 1.0 / 1000 * 10) / 10f));
    }

    private void onAdvanceClicked() {
        mAdjustedTime += ADJUST_VALUE;
        adjustTimeTV.setText(formatAdjustTime());
        if (mOnVideoAdjustListener != null) {
            // The listener gets the single step, not the running total.
            mOnVideoAdjustListener.onTimeAdjusted(mSubtitleIndex, ADJUST_VALUE);
        }
    }

    private void onConfirmBtnClicked() {
        long adjustedTime = mAdjustedTime;
        // A zero total, including advances and delays that cancel out, only hides the view; no
        // event or toast follows.
        if (adjustedTime == 0) {
            onDismiss(0);
            return;
        }
        onDismiss(adjustedTime);
        MusicItemInfo info = mMusicItemInfo;
        MediaPlayer.SubtitleIndex index = mSubtitleIndex;
        // The total and target are captured before reset() sets the total back to zero, so the
        // event carries this session's values.
        reset();
        TaskExecutor.execute(() -> {
            SaveSubtitleEvent event = new SaveSubtitleEvent();
            event.musicItemInfo = info;
            event.subtitleIndex = index;
            event.adjustedTime = adjustedTime;
            EventBus.getDefault().post(event);
        }, true);
        // Shown as soon as the task is handed to the executor, not after the event is handled.
        ToastUtils.makeText(Framework.getContext(), CommonStringIds.subtitle_saved).show();
    }

    private void onDelayClicked() {
        mAdjustedTime -= ADJUST_VALUE;
        adjustTimeTV.setText(formatAdjustTime());
        if (mOnVideoAdjustListener != null) {
            mOnVideoAdjustListener.onTimeAdjusted(mSubtitleIndex, -ADJUST_VALUE);
        }
    }

    /**
     * Reports zero as the final offset and clears the total; steps already sent through
     * onTimeAdjusted are neither repeated nor undone here.
     */
    private void onRestoreTimeClicked() {
        onDismiss(0);
        reset();
    }

    private void reset() {
        mAdjustedTime = 0;
        // Posted to the UI thread so the label update is safe whatever thread calls reset().
        ThreadUtils.runOnUiThread(() -> adjustTimeTV.setText(formatAdjustTime()));
    }

    /**
     * Sets the target and shows the view but leaves mAdjustedTime as it is, so a total not cleared
     * by confirm or back carries over.
     */
    public void attacheInfo(MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex) {
        mMusicItemInfo = musicItemInfo;
        mSubtitleIndex = subtitleIndex;
        setVisibility(VISIBLE);
    }

    /**
     * Takes any signed amount from outside the buttons and handles it exactly like a click step.
     */
    public void onAdjusted(long adjustVal) {
        mAdjustedTime += adjustVal;
        adjustTimeTV.setText(formatAdjustTime());
        if (mOnVideoAdjustListener != null) {
            mOnVideoAdjustListener.onTimeAdjusted(mSubtitleIndex, adjustVal);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mOnVideoAdjustListener = SubtitleManager.getInstance();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mOnVideoAdjustListener = null;
    }

    /**
     * Passes the final offset for the current slot to the listener, then hides the view; both
     * discard paths pass 0.
     */
    public void onDismiss(long adjustedTime) {
        if (mOnVideoAdjustListener != null) {
            mOnVideoAdjustListener.onAdjustDismissed(mSubtitleIndex, adjustedTime);
        }
        setVisibility(GONE);
    }

    /**
     * onTimeAdjusted receives each signed step as it happens; onAdjustDismissed receives the
     * session total when the view closes.
     */
    public interface OnVideoAdjustListener {
        void onTimeAdjusted(MediaPlayer.SubtitleIndex subtitleIndex, long offsetTime);
        void onAdjustDismissed(MediaPlayer.SubtitleIndex subtitleIndex, long adjustTime);
    }
}
