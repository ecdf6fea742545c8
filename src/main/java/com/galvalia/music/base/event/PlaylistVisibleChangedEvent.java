package com.galvalia.music.base.event;

public class PlaylistVisibleChangedEvent {
    private final boolean visible;

    public PlaylistVisibleChangedEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
