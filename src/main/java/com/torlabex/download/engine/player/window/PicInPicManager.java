package com.torlabex.download.engine.player.window;

import android.view.View;

import player.PlayerManager;

/**
 * The small player window above other apps where the system's picture-in-picture is missing.
 * The controls stay hidden while the window plays, and show while the controller is up or the
 * player is paused.
 */
public class PicInPicManager {
    private static final PicInPicManager INSTANCE = new PicInPicManager();
    private final PlayerOverlay overlay = new PlayerOverlay(0.5f);

    public static PicInPicManager getInstance() {
        return INSTANCE;
    }

    public void show() {
        overlay.show();
    }

    public void hide() {
        setCoversVisible(true);
        overlay.hide();
    }

    public void reset() {
        setCoversVisible(true);
        overlay.hide();
    }

    private void setCoversVisible(boolean visible) {
        if (!overlay.isShowing()) {
            return;
        }
        View root = PlayerManager.getInstance().getPlayer().getView();
        if (root instanceof android.view.ViewGroup && ((android.view.ViewGroup) root).getChildCount() > 1) {
            ((android.view.ViewGroup) root).getChildAt(1).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void onControllerShown() {
        setCoversVisible(true);
    }

    public void onControllerHidden() {
        setCoversVisible(false);
    }

    public void onPaused() {
        setCoversVisible(true);
    }
}
