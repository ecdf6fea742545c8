package com.torlabex.download.engine.util;

/**
 * Holds the switch to another item back while a play start is under way.
 */
public class PlaybackGuard {
    private static final PlaybackGuard INSTANCE = new PlaybackGuard();
    private volatile boolean locked;

    public static PlaybackGuard getInstance() {
        return INSTANCE;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
