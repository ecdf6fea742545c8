/*
 * Offers a subtitle-timing panel that keeps a signed running offset in milliseconds. The advance
 * and delay buttons change it by 500 ms, and `onAdjusted` changes it by any amount. Each change
 * updates a label in seconds and passes only that change, not the total, to the listener. Confirm
 * with a non-zero total reports the total through `onDismissed`, clears it, and shifts the
 * subtitle on a background task. Back reports 0 and clears without saving. `attacheInfo` supplies
 * the item and subtitle index for that task; the index starts as SUB1.
 */
package com.galvalia.music.base.ui.view;

import app.player.SubtitleHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.resources.LayoutIds;
import resources.ViewIds;
import app.resources.StringIds;

import toast.ToastUtils;

public class AdjustVideoTimeView extends LinearLayout {
    private TextView adjustTimeTV;
    private View mAdvanceIV;
    private View mDelayIV;
    private View mConfirmIV;
    private View mBackIV;

    /**
     * One click moves the offset by 500 ms, which the label shows as 0.5 seconds.
     */
    private static final long ADJUST_VALUE = 500;
    /**
     * A positive value comes from advancing and a negative value from delaying; `reset` returns it
     * to 0.
     */
    private long mAdjustedTime;
    private MusicItemInfo mMusicItemInfo;
    private MediaPlayer.SubtitleIndex mSubtitleIndex = MediaPlayer.SubtitleIndex.SUB1;

    private OnVideoAdjustListener mOnVideoAdjustListener;

    public interface OnVideoAdjustListener {
        void onAdjustChanged(long adjustedTime);

        void onDismissed(long adjustedTime);
    }

    public AdjustVideoTimeView(Context context) {
        this(context, null);
    }

    public AdjustVideoTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.adjustVideoTime, this);
        bindView(this);
    }

    private void bindView(View root) {
        adjustTimeTV = root.findViewById(ViewIds.adjustTimeTV);
        mAdvanceIV = root.findViewById(ViewIds.advanceIV);
        mDelayIV = root.findViewById(ViewIds.delayIV);
        mConfirmIV = root.findViewById(ViewIds.confirmIV);
        mBackIV = root.findViewById(ViewIds.backIV);

        mAdvanceIV.setOnClickListener(v -> onAdvanceClicked());
        mDelayIV.setOnClickListener(v -> onDelayClicked());
        mConfirmIV.setOnClickListener(v -> onConfirmBtnClicked());
        mBackIV.setOnClickListener(v -> onRestoreTimeClicked());
    }

    // Adjusted time in seconds, rounded to one decimal place
    private String formatAdjustTime() {
        // Milliseconds become tenths of a second rounded by `Math.round`, then are divided back.
        // For example, 1500 becomes 15 and then 1.5; 1250 becomes 12.5, rounds to 13, and shows
        // 1.3; -500 becomes -0.5.
        float time = Math.round(mAdjustedTime * 1.0D / 1000 * 10) / 10.0f;
        return getContext().getResources().getString(StringIds.adjustTimeFormat, String.valueOf(time));
    }

    private void onAdvanceClicked() {
        mAdjustedTime += ADJUST_VALUE;
        adjustTimeTV.setText(formatAdjustTime());

        if (mOnVideoAdjustListener != null) {
            // The listener receives the step itself, +500 here and -500 in delay, so it can apply
            // each change as it happens.
            mOnVideoAdjustListener.onAdjustChanged(ADJUST_VALUE);
        }
    }

    private void onDelayClicked() {
        mAdjustedTime -= ADJUST_VALUE;
        adjustTimeTV.setText(formatAdjustTime());

        if (mOnVideoAdjustListener != null) {
            mOnVideoAdjustListener.onAdjustChanged(-ADJUST_VALUE);
        }
    }

    private void onRestoreTimeClicked() {
        // Reports 0 as the final offset and clears the total, so nothing is written to the
        // subtitle.
        onDismiss(0);
        reset();
    }

    private void onConfirmBtnClicked() {
        // With no net change there is nothing to save, so this only notifies the listener.
        if (mAdjustedTime == 0) {
            onDismiss(0);
        } else {
            // The total is handed to the listener and captured before it is set to 0; the
            // background task shifts the captured value.
            onDismiss(mAdjustedTime);
            final long adjustedTime = mAdjustedTime;
            reset();
            TaskExecutor.execute(() -> {
                SubtitleHelper.adjustSubtitle(Framework.getContext(), mMusicItemInfo, mSubtitleIndex, adjustedTime);
            }, true);

            // Shown as soon as the task is queued, not after the subtitle write has finished. The
            // task reads `mMusicItemInfo` and `mSubtitleIndex` when it runs, not when it is
            // queued.
            ToastUtils.makeText(Framework.getContext(), StringIds.adjustSaved).show();
        }
    }

    private void reset() {
        mAdjustedTime = 0;

        // The label update is posted to the UI thread.
        ThreadUtils.runOnUiThread(() -> {
            adjustTimeTV.setText(formatAdjustTime());
        });
    }

    public void attacheInfo(MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex) {
        mMusicItemInfo = musicItemInfo;
        mSubtitleIndex = subtitleIndex;
    }

    /**
     * Lets outside code add a delta of any size. It follows the same path as the buttons: the
     * total grows, the label refreshes, and the delta is forwarded to the listener.
     */
    public void onAdjusted(long adjustTime) {
        mAdjustedTime += adjustTime;
        adjustTimeTV.setText(formatAdjustTime());

        if (mOnVideoAdjustListener != null) {
            mOnVideoAdjustListener.onAdjustChanged(adjustTime);
        }
    }

    /**
     * With no listener set, dismissal has no effect here; the total is cleared separately by the
     * callers.
     */
    public void onDismiss(long adjustedTime) {
        if (mOnVideoAdjustListener != null) {
            mOnVideoAdjustListener.onDismissed(adjustedTime);
        }
    }

    public void setOnVideoAdjustListener(OnVideoAdjustListener onVideoAdjustListener) {
        mOnVideoAdjustListener = onVideoAdjustListener;
    }
}
