/*
 * Wraps a playerbase BaseVideoView with loading and network-error covers and a player event
 * handler, and offers init, play, update and stop for loading a URL. hasStart and lastVideoUrl
 * record whether a source has been started and which URL it was, so repeated calls can replay or
 * skip instead of reloading. The covers and the event handler are bound on attach and cleared on
 * detach, which also stops playback and resets that state. Orientation changes resize the video
 * and publish isLandscape to the covers.
 */
package com.torlabex.music.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.torlabex.download.engine.player.cover.LoadingStatusCover;
import com.torlabex.download.engine.player.cover.NetworkErrorCover;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import handler.OnVideoEventHandler;

import cover.CoverManager;

import res.AppIds;
import res.AppLayouts;

public class VideoView extends RelativeLayout {
    /**
     * A 2 dp margin converted to pixels once, using the context from Framework rather than the
     * view's own context.
     */
    private int margin = dip2px(Framework.getContext(), 2);
    private BaseVideoView mVideoView;
    private CoverManager mReceiverGroup;
    private boolean hasStart;
    private boolean isLandscape;
    private String lastVideoUrl;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppLayouts.video_view, this);
        mVideoView = findViewById(AppIds.video_view);
        mVideoView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);

        mReceiverGroup = new CoverManager(null);
        mReceiverGroup.addCover("loading_cover", new LoadingStatusCover(getContext()));
        mReceiverGroup.addCover("error_cover", new NetworkErrorCover(getContext()));
        mReceiverGroup.getGroupValue().putBoolean("network_resource", false);
    }

    private OnVideoEventHandler onVideoViewEventHandler = new OnVideoEventHandler() {
        @Override
        public void handleRequest(BaseVideoView baseVideoView, Bundle bundle) {

        }

        @Override
        public void onPlayerEvent(BaseVideoView baseVideoView, int event, Bundle bundle) {
            super.onPlayerEvent(baseVideoView, event, bundle);
            switch (event) {
                case -100:
                    if (isLandscape) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().finish();
                    }
                    break;
                case -104:
                    getActivity().setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case -111:
                    mVideoView.stop();
                    break;
            }
        }
    };

    /**
     * Example: dpValue 2 at density 2.75 gives 2 * 2.75 + 0.5 = 6.0, truncated to 6; adding 0.5
     * before the cast rounds positive values to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void updateVideo(boolean isLandscape) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        if (isLandscape) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.setMargins(0, 0, 0, 0);
        } else {
            // Example: a screen width of 1080 and a margin of 6 give width 1068 and height 1068 *
            // 3 / 4 = 801, a 4:3 box inset by the margin on every side.
            lp.width = ThreadUtils.getScreenWidth(getContext()) - margin * 2;
            lp.height = lp.width * 3 / 4;
            lp.setMargins(margin, margin, margin, margin);
        }
        mVideoView.setLayoutParams(lp);
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * The path is loaded only when nothing has been started; lastVideoUrl is not set here, so a
     * later play or update with the same path goes through update and loads it again.
     */
    public void init(String videoPath) {
        if (!hasStart) {
            DataSource dataSource = new DataSource(videoPath);
            mVideoView.setDataSource(dataSource);
            mVideoView.start();
            hasStart = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The covers and the handler are bound on attach rather than in the constructor, so detach
        // can clear them and a later attach restores them.
        mVideoView.setReceiverGroup(mReceiverGroup);
        mVideoView.setEventHandler(onVideoViewEventHandler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            updateVideo(true);
        } else {
            isLandscape = false;
            updateVideo(false);
        }
        // The covers read the orientation from the shared group value under "isLandscape".
        mReceiverGroup.getGroupValue().putBoolean("isLandscape", isLandscape);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting hasStart and lastVideoUrl afterwards makes the next play or update after
        // reattaching load the source again.
        mVideoView.stopPlayback();
        mVideoView.stop();
        mVideoView.setEventHandler(null);
        mVideoView.setReceiverGroup(null);
        lastVideoUrl = null;
        hasStart = false;
    }

    public void play(String videoUrl) {
        // A started but stopped or paused source with the same URL restarts from position 0
        // without reloading; every other case goes to update.
        if (hasStart && !mVideoView.isPlaying()
                && videoUrl.equals(lastVideoUrl)) {
            mVideoView.rePlay(0);
        } else {
            update(videoUrl);
        }
    }

    public void stop() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    public void update(String videoUrl) {
        // The same URL returns at once, so calling update while that URL is playing does nothing;
        // a new URL first stops the old source and then loads and starts the new one.
        if (videoUrl.equals(lastVideoUrl)) return;
        if (hasStart) {
            mVideoView.stop();
            hasStart = false;
        }
        DataSource dataSource = new DataSource(videoUrl);
        mVideoView.setDataSource(dataSource);
        mVideoView.start();
        hasStart = true;
        lastVideoUrl = videoUrl;
    }
}
