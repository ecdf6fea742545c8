package com.torlabex.download.engine.event;

/**
 * Posted when the player goes into or out of landscape full screen.
 */
public class ToggleFullscreenEvent {
    private final boolean isLandscape;

    public ToggleFullscreenEvent(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public boolean isLandscape() {
        return isLandscape;
    }
}
