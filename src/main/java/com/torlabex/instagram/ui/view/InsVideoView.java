/*
 * Wraps a playerbase BaseVideoView with loading, controller, completion and network-error covers,
 * and plays one URL at a time. hasStart and lastVideoUrl record what was started, so a repeated
 * URL is either replayed from the start or ignored instead of being reloaded. The covers and the
 * event handler are attached in onAttachedToWindow and removed in onDetachedFromWindow. Detaching
 * also stops playback and resets that record. Orientation changes resize the player and publish
 * "isLandscape" to the covers through the group value. Some player events change the Activity's
 * orientation or finish it.
 */
package com.torlabex.instagram.ui.view;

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
import com.torlabex.download.engine.player.cover.PlayerControlCover;
import com.torlabex.download.engine.player.cover.NetworkErrorCover;
import com.torlabex.download.engine.player.cover.LoadingStatusCover;
import com.torlabex.download.engine.player.cover.PlayCompleteCover;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import handler.OnVideoEventHandler;

import cover.CoverManager;

import res.Ids;
import res.Layouts;

public class InsVideoView extends RelativeLayout {
    private BaseVideoView mVideoView;
    private CoverManager mReceiverGroup;
    private boolean isLandscape;
    private boolean hasStart;
    private String lastVideoUrl;
    /**
     * Computed once per instance from the Framework context: 2 dp in pixels.
     */
    private int margin = dip2px(Framework.getContext(), 2);

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5 + 0.5 = 6.0,
        // which becomes 6.
        return (int) (dp * density + 0.5F);
    }

    public InsVideoView(Context context) {
        this(context, null);
    }

    public InsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(Layouts.view_ins_video, this);
        // A page may give this view the player's own id (video_view), so the player is looked up
        // among the children.
        mVideoView = getChildAt(0).findViewById(Ids.video_view);
        mVideoView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        mReceiverGroup = new CoverManager(null);
        mReceiverGroup.addCover("loading_cover", new LoadingStatusCover(getContext()));
        mReceiverGroup.addCover("controller_cover", new PlayerControlCover(getContext()));
        mReceiverGroup.addCover("complete_cover", new PlayCompleteCover(getContext()));
        mReceiverGroup.addCover("error_cover", new NetworkErrorCover(getContext()));
        // Shared group values such as "network_resource" and "isLandscape" are readable by every
        // added cover.
        mReceiverGroup.getGroupValue().putBoolean("network_resource", false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These are set on every attach because detaching clears them, which lets a re-attached
        // view work again.
        mVideoView.setReceiverGroup(mReceiverGroup);
        mVideoView.setEventHandler(onVideoViewEventHandler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, takes the portrait sizing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.isLandscape = true;
            this.updateVideo(true);
        } else {
            this.isLandscape = false;
            this.updateVideo(false);
        }

        this.mReceiverGroup.getGroupValue().putBoolean("isLandscape", this.isLandscape);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing lastVideoUrl and hasStart makes the next play after re-attaching load its URL
        // afresh.
        this.mVideoView.stopPlayback();
        this.mVideoView.stop();
        this.mVideoView.setEventHandler(null);
        this.mVideoView.setReceiverGroup(null);
        this.lastVideoUrl = null;
        this.hasStart = false;
    }

    /**
     * This requires the view's Context to be an Activity; any other Context makes the cast fail.
     */
    private Activity getActivity() {
        return (Activity) this.getContext();
    }

    /**
     * onEvent and onRequest cast the target to BaseVideoView and forward it to onVideoEvent and
     * handleRequest. handleRequest is empty, so requests have no effect here.
     */
    private OnVideoEventHandler onVideoViewEventHandler = new OnVideoEventHandler() {
        public void onVideoEvent(BaseVideoView videoView, int event, Bundle bundle) {
            // The base handler's onEvent runs first, then the cases below.
            super.onEvent(videoView, event, bundle);
            switch (event) {
                case -100:
                    if (InsVideoView.this.isLandscape) {
                        // In landscape this event returns to portrait instead of finishing the
                        // Activity.
                        InsVideoView.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        InsVideoView.this.getActivity().finish();
                    }
                    break;
                // This event stops playback without changing orientation.
                case -111:
                    InsVideoView.this.mVideoView.stop();
                    break;
                case -104:
                    if (InsVideoView.this.isLandscape) {
                        InsVideoView.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        // This event toggles between the two orientations.
                        InsVideoView.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
            }

        }

        @Override
        public void handleRequest(BaseVideoView videoView, Bundle bundle) {
        }

        @Override
        public void onRequest(Object target, Bundle bundle) {
            this.handleRequest((BaseVideoView) target, bundle);
        }

        @Override
        public void onEvent(Object target, int event, Bundle bundle) {
            this.onVideoEvent((BaseVideoView) target, event, bundle);
        }
    };

    /**
     * In portrait, the width is the screen width minus both margins, and the height is 3/4 of
     * that. A 1080-pixel screen with a 6-pixel margin gives 1068 by 801.
     */
    private void updateVideo(boolean full) {
        RelativeLayout.LayoutParams params = (LayoutParams) this.mVideoView.getLayoutParams();
        if (full) {
            // Landscape fills the parent with no margin.
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params.setMargins(0, 0, 0, 0);
        } else {
            params.width = ThreadUtils.getScreenWidth(getContext()) - margin * 2;
            params.height = params.width * 3 / 4;
            params.setMargins(margin, margin, margin, margin);
        }

        this.mVideoView.setLayoutParams(params);
    }

    public void play(String videoUrl) {
        // The same URL, already started but not playing (for example after stop paused it),
        // restarts from position 0 with rePlay. Anything else goes through update.
        if (this.hasStart && !this.mVideoView.isPlaying() && videoUrl.equals(this.lastVideoUrl)) {
            this.mVideoView.rePlay(0);
            return;
        }
        this.update(videoUrl);
    }

    /**
     * init starts only the first source and never sets lastVideoUrl, so a later update with the
     * same URL reloads it.
     */
    public void init(String videoUrl) {
        if (!this.hasStart) {
            DataSource dataSource = new DataSource(videoUrl);
            this.mVideoView.setDataSource(dataSource);
            this.mVideoView.start();
            this.hasStart = true;
        }
    }

    public void update(String videoUrl) {
        // A repeated URL is ignored here even when paused; play handles that case before reaching
        // update.
        if (videoUrl.equals(this.lastVideoUrl)) {
            return;
        }

        if (this.hasStart) {
            this.mVideoView.stop();
            this.hasStart = false;
        }

        DataSource dataSource = new DataSource(videoUrl);
        this.mVideoView.setDataSource(dataSource);
        this.mVideoView.start();
        this.hasStart = true;
        this.lastVideoUrl = videoUrl;
    }

    public void stop() {
        // Only pausing is done, and hasStart and lastVideoUrl are kept, so a later play with the
        // same URL replays it from the start.
        if (this.mVideoView.isPlaying()) {
            this.mVideoView.pause();
        }

    }
}
