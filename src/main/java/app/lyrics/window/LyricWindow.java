package app.lyrics.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

import config.MusixmatchConfig;
import network.NetworkChecker;

/**
 * A floating lyrics window drawn over other apps. Each kind builds its own view; a window shows
 * once at a time and, while the lyrics are locked, lets touches through to the app beneath.
 */
public abstract class LyricWindow {

    private static final List<LyricWindow> shownWindows = new ArrayList<>();

    private View view;
    private WindowManager.LayoutParams params;

    protected abstract View createView(Context context);

    /** True for windows that cover the whole screen. */
    protected boolean isFullscreen() {
        return false;
    }

    public boolean isShowing() {
        return view != null;
    }

    public void show() {
        show(false);
    }

    /**
     * Adds the window when the overlay permission is held; resetLocation moves a shown window
     * back to its start place.
     */
    public void show(boolean resetLocation) {
        Context context = Framework.getContext();
        if (!NetworkChecker.hasOverlayPermission(context)) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (view != null) {
            if (resetLocation) {
                params.y = 0;
                windowManager.updateViewLayout(view, params);
            }
            return;
        }
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                isFullscreen() ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = isFullscreen() ? Gravity.CENTER : Gravity.TOP;
        applyLockFlag(params);
        view = createView(context);
        windowManager.addView(view, params);
        shownWindows.add(this);
    }

    public void dismiss() {
        if (view == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) Framework.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeViewImmediate(view);
        view = null;
        shownWindows.remove(this);
    }

    private static void applyLockFlag(WindowManager.LayoutParams params) {
        if (MusixmatchConfig.isLocked()) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
    }

    /**
     * Applies the lock setting to the shown windows: locked windows let touches through.
     */
    public static void applyLock() {
        WindowManager windowManager = (WindowManager) Framework.getContext().getSystemService(Context.WINDOW_SERVICE);
        for (LyricWindow window : new ArrayList<>(shownWindows)) {
            applyLockFlag(window.params);
            windowManager.updateViewLayout(window.view, window.params);
        }
    }
}
