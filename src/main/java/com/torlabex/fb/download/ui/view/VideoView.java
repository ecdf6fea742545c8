/*
 * Wraps a playerbase BaseVideoView that plays one url at a time, with loading, completion and
 * network-error covers. hasStart and lastVideoUrl track what is loaded: play replays the same url
 * from 0 once it has stopped, and otherwise update swaps the data source. The cover group and
 * event handler are set in onAttachedToWindow and cleared in onDetachedFromWindow, which also
 * stops playback and resets that state. Orientation changes resize the player and publish
 * isLandscape to the covers, and cover events can stop playback, toggle orientation or finish the
 * Activity.
 */
package com.torlabex.fb.download.ui.view;

import B7.LayoutRes;
import B7.ResIds;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.torlabex.download.engine.player.cover.LoadingStatusCover;
import com.torlabex.download.engine.player.cover.NetworkErrorCover;
import com.torlabex.download.engine.player.cover.PlayCompleteCover;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import handler.OnVideoEventHandler;

import cover.CoverManager;

public class VideoView extends RelativeLayout {
    private BaseVideoView mVideoView;
    private CoverManager mReceiverGroup;
    private boolean hasStart;
    private String lastVideoUrl;
    private boolean isLandscape;
    /**
     * Two dp converted with the application context's density, used as the portrait margin on each
     * side.
     */
    private int margin = dip2px(Framework.getContext(), 2);

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutRes.download_view_video, this);
        mVideoView = findViewById(ResIds.video_view);
        mVideoView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        // Covers are registered under string keys and share the group value bundle, where flags
        // such as network_resource and isLandscape are stored for them.
        mReceiverGroup = new CoverManager(null);
        mReceiverGroup.addCover("loading_cover", new LoadingStatusCover(getContext()));
        mReceiverGroup.addCover("complete_cover", new PlayCompleteCover(getContext()));
        mReceiverGroup.addCover("error_cover", new NetworkErrorCover(getContext()));
        mReceiverGroup.getGroupValue().putBoolean("network_resource", false);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel instead of truncating; for example, 2 dp at
        // density 2.75 gives 5.5 + 0.5 = 6.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The view's context must be an Activity for the event cases that use this.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    private void updateVideo(boolean isLandscape) {
        // Landscape fills the parent with no margin. Portrait uses the screen width minus both
        // margins and a 4:3 height; for example, a 1080 px screen with a 6 px margin gives 1068
        // wide and 1068 * 3 / 4 = 801 high.
        LayoutParams params = (LayoutParams) mVideoView.getLayoutParams();
        if (isLandscape) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params.setMargins(0, 0, 0, 0);
        } else {
            int videoWidth = ThreadUtils.getScreenWidth(getContext());
            videoWidth -= margin * 2;
            int videoHeight = videoWidth * 3 / 4;
            params.width = videoWidth;
            params.height = videoHeight;
            params.setMargins(margin, margin, margin, margin);
        }

        mVideoView.setLayoutParams(params);
    }

    /**
     * Starts only when nothing has started yet. It does not record the url in lastVideoUrl, so a
     * later play or update with the same url goes through update and loads it again.
     */
    public void init(String url) {
        if (!hasStart) {
            DataSource dataSource = new DataSource(url);
            mVideoView.setDataSource(dataSource);
            mVideoView.start();
            hasStart = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set here rather than in the constructor because onDetachedFromWindow clears them;
        // reattaching restores them.
        mVideoView.setReceiverGroup(mReceiverGroup);
        mVideoView.setEventHandler(onVideoViewEventHandler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isLandscape is set before the resize and before it is published to the covers, so the
        // orientation event cases read the current value.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            updateVideo(true);
        } else {
            isLandscape = false;
            updateVideo(false);
        }
        mReceiverGroup.getGroupValue().putBoolean("isLandscape", isLandscape);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting hasStart and lastVideoUrl lets a later init or play load a url again after
        // reattaching.
        mVideoView.stopPlayback();
        mVideoView.stop();
        mVideoView.setEventHandler(null);
        mVideoView.setReceiverGroup(null);
        lastVideoUrl = null;
        hasStart = false;
    }

    public void play(String videoUrl) {
        // Replays from position 0 only when the same url was started and is no longer playing. A
        // url that is still playing, or a different url, goes to update, which ignores the same
        // url.
        if (hasStart && !mVideoView.isPlaying() && videoUrl.equals(lastVideoUrl)) {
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
        // Same url is a no-op, so calling update during playback does not restart it.
        if (videoUrl.equals(lastVideoUrl)) {
            return;
        }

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

    private OnVideoEventHandler onVideoViewEventHandler = new OnVideoEventHandler() {
        @Override
        public void handleRequest(BaseVideoView baseVideoView, Bundle bundle) {

        }

        @Override
        public void onRequest(Object group, Bundle bundle) {
            handleRequest((BaseVideoView) group, bundle);
        }

        @Override
        public void onEvent(Object group, int eventCode, Bundle bundle) {
            handleEvent((BaseVideoView) group, eventCode, bundle);
        }

        public void handleEvent(BaseVideoView group, int eventCode, Bundle bundle) {
            super.onEvent(group, eventCode, bundle);
            switch (eventCode) {
                case -111:
                    // Stops the player but leaves hasStart set, so a later play of the same url
                    // replays from 0.
                    mVideoView.stop();
                    break;
                case -104:
                    // toggle between portrait and landscape
                    getActivity().setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case -100:
                    // leave fullscreen first, otherwise close the screen
                    if (isLandscape) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().finish();
                    }
                    break;
            }
        }
    };
}
