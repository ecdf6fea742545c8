package com.torlabex.download.engine.player.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torlabex.whatsapp.sticker.base.Framework;

import player.PlayerManager;

/**
 * A window above other apps that holds the shared player's view.
 */
class PlayerOverlay {
    private final float widthRatio;
    private FrameLayout container;

    PlayerOverlay(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    boolean isShowing() {
        return container != null && container.getParent() != null;
    }

    private static boolean canDraw(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Shows the window with the player in it; false without the overlay permission.
     */
    boolean show() {
        Context context = Framework.getContext();
        if (!canDraw(context)) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (container == null) {
            container = new FrameLayout(context);
        }
        View playerView = PlayerManager.getInstance().getPlayer().getView();
        if (playerView.getParent() != container) {
            if (playerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            container.addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (container.getParent() == null) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, width * 9 / 16,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.END | Gravity.BOTTOM;
            wm.addView(container, lp);
        }
        return true;
    }

    void hide() {
        if (isShowing()) {
            WindowManager wm = (WindowManager) Framework.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(container);
        }
        if (container != null) {
            container.removeAllViews();
        }
    }
}
