/*
 * Defines the playback contract a player back end fulfils: starting an item at a position, seeking
 * and rewinding, resolution, audio and subtitle track selection, position, duration and buffer
 * queries, window modes, and lifecycle calls. Callers hold this interface instead of the player
 * itself.
 */
package com.torlabex.download.engine.player;

import android.view.ViewGroup;

import com.kk.taurus.playerbase.player.AudioTrack;
import com.kk.taurus.playerbase.player.SubtitleTrack;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.Resolution;

import java.util.List;

public interface IPlayerDelegate {

    /**
     * Passed to setupPlayer to choose the cover set; DefaultPlayerDelegate acts on FULLSCREEN,
     * VIEW and NORMAL only.
     */
    enum PlayMode {
        UNKNOWN,
        FLOAT,
        FULLSCREEN,
        NORMAL,
        VIEW,
        MUSIC,
        MUSIC_MINI,
    }

    AspectRatio getAspectRatio();

    void rewind();

    void seekTo(int pos);

    void startPlaying(MusicItemInfo music, int playPosition);

    void enterPictureInPicture();

    void switchResolution(Resolution resolution);

    void refresh();

    int getAudioSessionId();

    AudioTrack getAudioTrack();

    List getAudioTracks();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    SubtitleTrack getSubtitleTrack();

    List getSubtitleTracks();

    void setFloatingEnabled(boolean floating);

    Resolution getResolution();

    boolean isPlaying();

    /**
     * true drops every cached buffer percentage; false drops only the current item's.
     */
    void clearBufferPercentage(boolean all);

    void setupPlayer(PlayMode mode, ViewGroup container);

    void mute();

    void pause();

    void release();

    void resume();

    void selectAudioTrack(AudioTrack track);

    void selectSubtitleTrack(SubtitleTrack track);

    void setAspectRatio(AspectRatio aspectRatio, float screenRate);

    void setSpeed(float speed);

    void stop();
}
