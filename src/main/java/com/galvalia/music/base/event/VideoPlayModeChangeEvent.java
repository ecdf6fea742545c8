package com.galvalia.music.base.event;

/**
 * The video screen switched between video and music (audio only) play mode.
 */
public class VideoPlayModeChangeEvent {
    private final boolean musicPlayMode;

    public VideoPlayModeChangeEvent(boolean musicPlayMode) {
        this.musicPlayMode = musicPlayMode;
    }

    public boolean isMusicPlayMode() {
        return musicPlayMode;
    }
}
