/*
 * Stand-in for PlayerBase's IPlayer (only ever on JCenter): the calls every decoder answers.
 * States: -2 destroyed, -1 error, 0 idle, 1 initialized, 2 prepared, 3 started, 4 paused,
 * 5 stopped, 6 completed.
 */
package com.kk.taurus.playerbase.player;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.render.AspectRatio;

import java.util.List;

public interface IPlayer {
    interface OnCaptureListener {
        void onCapture(Bitmap bitmap);
    }

    interface OnBufferingListener {
        void onBufferingUpdate(int bufferPercentage, android.os.Bundle extra);
    }

    void setDataSource(DataSource dataSource);

    void setDisplay(SurfaceHolder holder, SurfaceView surfaceView);

    void setSurface(Surface surface);

    void setAspectRatio(AspectRatio aspectRatio, float viewRatio);

    void setVolume(float left, float right);

    void setSpeed(float speed);

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getAudioSessionId();

    int getVideoWidth();

    int getVideoHeight();

    int getState();

    int getBufferPercentage();

    void start();

    void start(int msc);

    void pause();

    void resume();

    void seekTo(int msc);

    void stop();

    void reset();

    void destroy();

    void mute();

    void unMute();

    void capture(OnCaptureListener listener);

    List<AudioTrack> getAudioTracks();

    AudioTrack getAudioTrack();

    void selectAudioTrack(AudioTrack track);

    List<SubtitleTrack> getSubtitleTracks();

    SubtitleTrack getSubtitleTrack();

    void selectSubtitleTrack(SubtitleTrack track);

    PlayingVideoInfo getPlayingVideoInfo();

    void setOnPlayerEventListener(OnPlayerEventListener listener);

    void setOnErrorEventListener(OnErrorEventListener listener);

    void setOnBufferingListener(OnBufferingListener listener);
}
