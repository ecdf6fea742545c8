package com.torlabex.download.engine.player.window;

/**
 * The floating player that keeps a video playing above other screens once the player screen is
 * left.
 */
public class PlayerWindowManager {
    private static final PlayerWindowManager INSTANCE = new PlayerWindowManager();
    private final PlayerOverlay overlay = new PlayerOverlay(0.6f);
    private boolean floating;

    public static PlayerWindowManager getInstance() {
        return INSTANCE;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
        if (floating) {
            overlay.show();
        } else {
            overlay.hide();
        }
    }

    /**
     * Shows the window again when it should float, e.g. after the player view moved elsewhere.
     */
    public void refresh() {
        if (floating) {
            overlay.show();
        }
    }

    public void dismiss() {
        floating = false;
        overlay.hide();
    }

    public void reset() {
        dismiss();
    }
}
