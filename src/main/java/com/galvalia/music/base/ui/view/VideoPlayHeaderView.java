/*
 * Hosts the shared MediaPlayer's video surface in this header's container and switches the player
 * between fullscreen and normal mode to match the screen orientation. It listens on the default
 * EventBus only while attached to a window. Portrait single taps are forwarded as
 * ToggleVideoActionEvent, and fullscreen toggles re-apply aspect ratio and play mode after 100 ms.
 * Aspect changes show a tip label that a main-looper Handler fades out two seconds later. Both
 * onPlay and onResume go through attachVideoContainer, which does nothing when the container
 * already holds a child or this view's context is not the top activity.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvalia.music.base.event.ToggleVideoActionEvent;
import com.galvalia.music.base.event.VideoAspectPlayModeChangeEvent;
import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.GestureSingleTapEvent;
import com.torlabex.download.engine.event.ToggleFullscreenEvent;
import com.torlabex.download.engine.player.IPlayerDelegate;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.PlayPositionStore;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.ThreadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.resources.LayoutIds;
import app.resources.ResourceIdGroupG;

import player.AspectRatioHelper;

public class VideoPlayHeaderView extends AbsPlayView {

    private ViewGroup mVideoContainer;
    private static final int MSG_CODE_DELAY_HIDDEN_ASPECT = 1009;
    /**
     * Runs on the main looper so the fade touches the view on the UI thread; the fade only drops
     * alpha to 0 over 300 ms and leaves the label VISIBLE, which is why onVideoPlayModeChanged
     * resets alpha to 1.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CODE_DELAY_HIDDEN_ASPECT) {
                aspectTipTV.animate().alpha(0f).setDuration(300).start();
            }
        }
    };
    private TextView aspectTipTV;

    public VideoPlayHeaderView(Context context) {
        this(context, null);
    }

    public VideoPlayHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.videoPlayHeader, this, true);
        bindView(this);
    }

    /**
     * Posts to the UI thread; in floating or music mode the player is left where it is, otherwise
     * landscape picks FULLSCREEN and portrait NORMAL.
     */
    private void attachVideoContainer() {
        ThreadUtils.runOnUiThread(() -> {
            // A child in the container means the player surface is already here, so switching
            // again is skipped.
            if (mVideoContainer.getChildCount() > 0) {
                return;
            }

            // The tracked top activity is compared by identity with this view's context, so a
            // header in a background activity never takes the player.
            if (!isTopActivity()) {
                return;
            }

            if (!MediaPlayer.getInstance().isFloating() && !MediaPlayer.getInstance().isMusicMode()) {
                MediaPlayer.getInstance().switchPlayMode(ThreadUtils.isLandscape(getContext()) ? IPlayerDelegate.PlayMode.FULLSCREEN : IPlayerDelegate.PlayMode.NORMAL, mVideoContainer);
            }
        });
    }

    private void bindView(View rootView) {
        mVideoContainer = rootView.findViewById(ResourceIdGroupG.videoContainer);
        aspectTipTV = rootView.findViewById(ResourceIdGroupG.aspectTipTV);
    }

    private boolean isTopActivity() {
        return ActivityTracker.getInstance().getTopActivity() == getContext();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with the unregister in onDetachedFromWindow; subscriber methods receive events
        // only between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGestureTapEvent(GestureSingleTapEvent event) {
        // In landscape, taps are ignored and no toggle event is posted.
        if (ThreadUtils.isLandscape(getContext())) {
            return;
        }

        EventBus.getDefault().post(new ToggleVideoActionEvent());
    }

    public void onPause() {
    }

    @Override
    public void onPlay(MusicItemInfo itemInfo) {
        super.onPlay(itemInfo);

        // While floating or showing subtitles, the player keeps its current host and is not moved
        // into this header.
        if (MediaPlayer.getInstance().isFloating()) {
            return;
        }

        if (MediaPlayer.getInstance().isSubtitleEnabled()) {
            return;
        }

        attachVideoContainer();
    }

    public void onResume() {
        attachVideoContainer();

        // Fit-parent is set whether or not attachVideoContainer moved the player, replacing any
        // stored per-item ratio.
        MediaPlayer.getInstance().setAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToggleFullscreenEvent(ToggleFullscreenEvent event) {
        ThreadUtils.postDelayed(()->{
            if (event.isLandscape()) {
                // Landscape restores the ratio stored for the inherited mMusicItemInfo; portrait
                // always forces fit-parent.
                MediaPlayer.getInstance().setAspectRatio(PlayPositionStore.getAspectRatio(mMusicItemInfo));
                MediaPlayer.getInstance().switchPlayMode(IPlayerDelegate.PlayMode.FULLSCREEN, mVideoContainer);
            } else {
                MediaPlayer.getInstance().setAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
                MediaPlayer.getInstance().switchPlayMode(IPlayerDelegate.PlayMode.NORMAL, mVideoContainer);
            }
        }, 100);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayModeChanged(VideoAspectPlayModeChangeEvent event) {
        aspectTipTV.setAlpha(1);
        aspectTipTV.setVisibility(VISIBLE);
        aspectTipTV.setText(AspectRatioHelper.getRatioName(getContext(), MediaPlayer.getInstance().getAspectRatio()));

        // Removing any pending message restarts the 2 s timer, so changes at t=0 s and t=1.5 s
        // fade the label at t=3.5 s, not 2 s.
        mHandler.removeMessages(MSG_CODE_DELAY_HIDDEN_ASPECT);
        mHandler.sendEmptyMessageDelayed(MSG_CODE_DELAY_HIDDEN_ASPECT, 2000);
    }
}
