/*
 * Stand-in for PlayerBase's BaseInternalPlayer (only ever on JCenter): keeps a decoder's state and
 * hands its events to the listeners that the VideoPlayer sets.
 */
package com.kk.taurus.playerbase.player;

import android.os.Bundle;

import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.event.SubtitleTextEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

public abstract class BaseInternalPlayer implements IPlayer {
    private int state = 0;
    private int bufferPercentage;
    private OnPlayerEventListener playerEventListener;
    private OnErrorEventListener errorEventListener;
    private OnBufferingListener bufferingListener;

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.playerEventListener = listener;
    }

    @Override
    public void setOnErrorEventListener(OnErrorEventListener listener) {
        this.errorEventListener = listener;
    }

    @Override
    public void setOnBufferingListener(OnBufferingListener listener) {
        this.bufferingListener = listener;
    }

    protected final void updateStatus(int status) {
        this.state = status;
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_data", status);
        submitPlayerEvent(-99031, bundle);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    protected final void submitPlayerEvent(int eventCode, Bundle bundle) {
        if (playerEventListener != null) {
            playerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    protected final void submitErrorEvent(int eventCode, Bundle bundle) {
        state = -1;
        if (errorEventListener != null) {
            errorEventListener.onErrorEvent(eventCode, bundle);
        }
    }

    protected final void submitBufferingUpdate(int bufferPercentage, Bundle extra) {
        this.bufferPercentage = bufferPercentage;
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(bufferPercentage, extra);
        }
    }

    /**
     * The text of the subtitle cue shown now goes to whoever shows subtitles.
     */
    protected void onSubtitleTextChanged(String text) {
        EventBus.getDefault().post(new SubtitleTextEvent(text));
    }

    @Override
    public List<AudioTrack> getAudioTracks() {
        return Collections.emptyList();
    }

    @Override
    public AudioTrack getAudioTrack() {
        return null;
    }

    @Override
    public void selectAudioTrack(AudioTrack track) {
    }

    @Override
    public List<SubtitleTrack> getSubtitleTracks() {
        return Collections.emptyList();
    }

    @Override
    public SubtitleTrack getSubtitleTrack() {
        return null;
    }

    @Override
    public void selectSubtitleTrack(SubtitleTrack track) {
    }

    @Override
    public PlayingVideoInfo getPlayingVideoInfo() {
        return null;
    }
}
