/*
 * Shows a looping playback animation while audio plays, together with a switch-to-video target.
 * While attached, the view listens to the MediaPlayer singleton, starting the animation on play
 * and cancelling it on pause. Parent code passes touches to checkAndInterceptEvent. A touch inside
 * the switch target hides this view and puts the player into video mode.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import player.PlaybackListenerAdapter;

public class AudioPlayingView extends LinearLayout {

    private LottieAnimationView playStatusAnimationView;

    private View switchVideoView;

    // 播放状态变化监听器
    private PlaybackListenerAdapter mPlayStatusChangedListener = new PlaybackListenerAdapter() {
        @Override
        public void onPause(MusicItemInfo musicItemInfo) {
            super.onPause(musicItemInfo);
            playStatusAnimationView.cancelAnimation();
        }

        @Override
        public void onPlay(MusicItemInfo musicItemInfo) {
            super.onPlay(musicItemInfo);
            playStatusAnimationView.playAnimation();
        }
    };

    public AudioPlayingView(Context context) {
        this(context, null);
    }

    public AudioPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view, so its children become children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(LayoutIds2.audioPlayingLayout, this);
        bindView(this);
    }

    private void bindView(View view) {
        switchVideoView = view.findViewById(ViewIds.switchVideo);
        playStatusAnimationView = view.findViewById(ViewIds.playStatusAnimation);

    }

    private void onSwitchView() {
        setVisibility(View.GONE);
        MediaPlayer.getInstance().playVideoMode();
    }

    /**
     * Returns true when the touch was consumed so the caller can stop dispatching it.
     */
    public boolean checkAndInterceptEvent(MotionEvent event) {
        if (isTouchInsideView(switchVideoView, event)) {
            onSwitchView();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the raw screen coordinates of the touch with the view's on-screen bounds, counting
     * both edges as inside. Example: a view at (100,200) sized 50x40 contains a touch at (150,240)
     * but not one at (151,240).
     */
    public boolean isTouchInsideView(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        float viewX = location[0];
        float viewY = location[1];

        float touchX = event.getRawX();
        float touchY = event.getRawY();

        return touchX >= viewX && touchX <= viewX + view.getWidth()
                && touchY >= viewY && touchY <= viewY + view.getHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal on detach so the singleton player does not keep this view
        // referenced after it leaves the window.
        MediaPlayer.getInstance().addPlayerListener(mPlayStatusChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MediaPlayer.getInstance().removePlayerListener(mPlayStatusChangedListener);
    }
}
