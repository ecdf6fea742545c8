/*
 * Overlay for a video player that turns gestures into playback changes. A double tap near the
 * right or left edge seeks forward or back by a configured number of seconds. A long press away
 * from the screen edges multiplies the playback speed until onCancelFastForward restores it.
 * Seeking is deferred through a main-looper Handler, so the flag icon shows first, then an
 * animation plays and the seek runs, and a later message hides everything. mSeekSeconds carries
 * the pending offset to the delayed message, and mLastPlaySpeed carries the speed to restore.
 */
package com.torlabex.download.engine.ui.view;

import app.res.ids.DrawableIds;
import app.res.ids.ViewIds;
import app.res.ids.LayoutIds2;
import app.res.ids.CommonStringIds;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.DensityUtils;

public class DoubleTapView extends LinearLayout {
    private final int MSG_CODE_DISMISS_FAST_ACTION = 10103;
    private final int MSG_CODE_INCREASE_ACTION = 10104;

    private View mRewindVG;
    private View mForwardVG;
    private View mInfoVG;
    private TextView mInfoTV;
    private ImageView mFastFlagIV;
    private LottieAnimationView mFastForwardLottieView;
    private LottieAnimationView mFastRewindLottieView;
    private View fastForwardVG;
    private TextView fastForwardSpeedTV;

    // Seek offset in seconds; negative values rewind
    private int mSeekSeconds = 0;
    /**
     * Speed in effect before a long-press fast forward; -1 means no fast forward is active.
     */
    private float mLastPlaySpeed = -1;

    private DoubleTapListener mTapListener;
    /**
     * Runs on the main looper so delayed messages can touch views. DISMISS hides the groups, stops
     * both animations and resets the label to zero seconds. INCREASE shows the animation, converts
     * seconds to milliseconds (10 s becomes seekBy(10000)) and then clears the offset.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CODE_DISMISS_FAST_ACTION:
                    mRewindVG.setVisibility(GONE);
                    mForwardVG.setVisibility(GONE);
                    mInfoVG.setVisibility(GONE);
                    mFastForwardLottieView.cancelAnimation();
                    mFastRewindLottieView.cancelAnimation();
                    mInfoTV.setText(getContext().getString(CommonStringIds.forwardSeconds, 0));
                    break;
                case MSG_CODE_INCREASE_ACTION:
                    showSpeedAnimation();
                    MediaPlayer.getInstance().seekBy(DoubleTapView.this.mSeekSeconds * 1000);

                    SLogger.d("fast speed " + DoubleTapView.this.mSeekSeconds);
                    DoubleTapView.this.mSeekSeconds = 0;
                    break;

            }
        }
    };

    public interface DoubleTapListener {
    }

    public DoubleTapView(Context context) {
        this(context, null);
    }

    public DoubleTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.doubleTapView, this);

        bindView();
        // The speed label is filled only here, so a later change to the setting shows only in a
        // newly built view.
        fastForwardSpeedTV.setText(context.getString(CommonStringIds.fastForwardSpeed, AutoPlaySettings.getFastForwardSpeed()));
    }

    private void bindView() {
        mRewindVG = findViewById(ViewIds.rewindVG);
        mForwardVG = findViewById(ViewIds.forwardVG);
        mInfoVG = findViewById(ViewIds.infoVG);
        mInfoTV = findViewById(ViewIds.infoTV);
        mFastFlagIV = findViewById(ViewIds.fastFlagIV);
        fastForwardVG = findViewById(ViewIds.fastForwardVG);
        fastForwardSpeedTV = findViewById(ViewIds.fastForwardSpeedTV);
        mFastForwardLottieView = findViewById(ViewIds.fastForwardLottieView);
        mFastRewindLottieView = findViewById(ViewIds.fastRewindLottieView);
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }

    /**
     * The right band is the last 250dp of the screen width and the left band the first 250dp; a
     * tap between them does nothing. On a screen narrower than 500dp both blocks run, the rewind
     * block last, so its negative offset is what stays pending.
     */
    public void onDoubleTap(MotionEvent e) {
        int screenWidth = ThreadUtils.getScreenWidth(getContext());
        if (e.getX() >= screenWidth - DensityUtils.dp2px(getContext(), 250)) {
            mForwardVG.setVisibility(VISIBLE);
            mInfoVG.setVisibility(VISIBLE);
            // The offset is assigned, not added, so several quick taps seek by one step: each tap
            // restarts the 300 ms timer and only the last one fires.
            mSeekSeconds = AutoPlaySettings.getDoubleTapSeekSeconds();
            onIncreaseAction();
        }

        if (e.getX() <= DensityUtils.dp2px(getContext(), 250)) {
            mRewindVG.setVisibility(VISIBLE);
            mInfoVG.setVisibility(VISIBLE);
            mSeekSeconds = -1 * AutoPlaySettings.getDoubleTapSeekSeconds();
            onIncreaseAction();
        }
    }

    public void onLongPress(MotionEvent e) {
        // Long presses within 30dp of the screen edges are ignored
        int edgeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, ThreadUtils.getContext().getResources().getDisplayMetrics());
        // The edge band comes from the app context's density but the bounds come from the system
        // display metrics; at density 3 the 30dp band is 90px on each side.
        int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        if (e.getX() < edgeWidth
                || e.getX() > deviceWidth - edgeWidth
                || e.getY() < edgeWidth
                || e.getY() > deviceHeight - edgeWidth) {
            return;
        }
        onFastForward();
    }

    /**
     * When playback is paused this only clears the saved speed. Otherwise the new speed is the
     * current one times the setting: at 1.5x with a setting of 2 the player runs at 3.0x, and 1.5
     * is kept for restoring.
     */
    private void onFastForward() {
        if (!MediaPlayer.getInstance().isPlaying()) {
            mLastPlaySpeed = -1;
            return;
        }
        int targetSpeed = AutoPlaySettings.getFastForwardSpeed();
        mLastPlaySpeed = MediaPlayer.getInstance().getSpeed();
        MediaPlayer.getInstance().setSpeed(targetSpeed * mLastPlaySpeed);
        fastForwardVG.setVisibility(VISIBLE);
        SLogger.d("fast forward, speed: " + targetSpeed * mLastPlaySpeed);
    }

    /**
     * Dropping both pending messages first makes a repeated tap restart the 300 ms delay and keep
     * the feedback on screen. Until then only the static flag shows; a zero offset takes the
     * rewind branch.
     */
    private void onIncreaseAction() {
        mHandler.removeMessages(MSG_CODE_INCREASE_ACTION);
        mHandler.removeMessages(MSG_CODE_DISMISS_FAST_ACTION);
        mHandler.sendEmptyMessageDelayed(MSG_CODE_INCREASE_ACTION, 300);
        if (mSeekSeconds > 0) {
            mFastForwardLottieView.setVisibility(GONE);
            mFastRewindLottieView.setVisibility(GONE);
            mFastFlagIV.setVisibility(VISIBLE);
            mFastFlagIV.setImageResource(DrawableIds.fastForwardFlag);
            mInfoTV.setText(getContext().getString(CommonStringIds.forwardSeconds, Math.abs(mSeekSeconds)));
        } else {
            mFastForwardLottieView.setVisibility(GONE);
            mFastRewindLottieView.setVisibility(GONE);
            mFastFlagIV.setVisibility(VISIBLE);
            mFastFlagIV.setImageResource(DrawableIds.fastRewindFlag);
            mInfoTV.setText(getContext().getString(CommonStringIds.rewindSeconds, Math.abs(mSeekSeconds)));
        }
    }

    /**
     * Runs before the seek and before mSeekSeconds is cleared, so the label still shows the offset
     * about to be applied; any earlier dismiss is replaced by a new one 800 ms out.
     */
    private void showSpeedAnimation() {
        mFastFlagIV.setVisibility(GONE);
        if (mSeekSeconds > 0) {
            mInfoTV.setText(getContext().getString(CommonStringIds.forwardSeconds, Math.abs(mSeekSeconds)));
            mFastForwardLottieView.setVisibility(VISIBLE);
            mFastRewindLottieView.setVisibility(GONE);
            mFastForwardLottieView.playAnimation();
        } else {
            mInfoTV.setText(getContext().getString(CommonStringIds.rewindSeconds, Math.abs(mSeekSeconds)));
            mFastForwardLottieView.setVisibility(GONE);
            mFastRewindLottieView.setVisibility(VISIBLE);
            mFastRewindLottieView.playAnimation();
        }
        mHandler.removeMessages(MSG_CODE_DISMISS_FAST_ACTION);
        mHandler.sendEmptyMessageDelayed(MSG_CODE_DISMISS_FAST_ACTION, 800);
    }

    /**
     * The -1 check makes a second call, or a call after a long press while paused, do nothing.
     */
    public void onCancelFastForward() {
        if (mLastPlaySpeed == -1) {
            return;
        }
        MediaPlayer.getInstance().setSpeed(mLastPlaySpeed);
        fastForwardVG.setVisibility(GONE);
        mLastPlaySpeed = -1;
    }

    public void setTapListener(DoubleTapListener listener) {
    }
}
