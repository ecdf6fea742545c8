/*
 * Part of the stand-in for the player library that was only on JCenter (PlayerBase): a layout that
 * holds one VideoPlayer, shows the covers of its CoverManager, and hands the covers' requests to its
 * event handler, which acts on this view.
 */
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.render.AspectRatio;

import cover.CoverManager;
import handler.OnVideoEventHandler;
import playback.PlayerEventData;
import playback.PlayerEventListener;
import videoplayer.VideoPlayer;

public class BaseVideoView extends FrameLayout implements PlayerEventData {
    private final VideoPlayer player;
    private OnVideoEventHandler eventHandler;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new VideoPlayer(context);
        player.attachContainer(this);
        player.setActionHandler(new PlayerEventListener() {
            @Override
            public void onPlayerEvent(Object playerData, int eventCode, Bundle bundle) {
                if (eventHandler != null) {
                    eventHandler.onEvent(BaseVideoView.this, eventCode, bundle);
                }
            }
        });
    }

    public void setReceiverGroup(CoverManager manager) {
        player.bindCoverManager(manager == null ? new CoverManager(null) : manager);
    }

    public void setEventHandler(OnVideoEventHandler handler) {
        this.eventHandler = handler;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        player.setAspectRatio(aspectRatio);
    }

    public void setDataSource(DataSource dataSource) {
        player.setDataSource(dataSource);
    }

    public void start() {
        player.play();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getState() {
        return player.getState();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void seekTo(int position) {
        player.seekTo(position);
    }

    @Override
    public void replay(int position) {
        player.replay(position);
    }

    public void rePlay(int position) {
        replay(position);
    }

    @Override
    public void retry(Bundle bundle) {
        player.retry(bundle);
    }

    /** Stops and lets go of the decoder and its render view. */
    public void stopPlayback() {
        player.stop();
        player.destroy();
        player.attachContainer(this);
    }
}
