package com.torlabex.download.engine.util;

/**
 * Whether the app's own playback is active; opening the player screen marks it inactive until
 * the new item plays.
 */
public class PlaybackHelper {
    private static final PlaybackHelper INSTANCE = new PlaybackHelper();
    private volatile boolean active;

    public static PlaybackHelper getInstance() {
        return INSTANCE;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
