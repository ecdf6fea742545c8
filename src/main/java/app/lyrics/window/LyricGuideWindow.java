package app.lyrics.window;

import android.content.Context;
import android.view.View;

import com.galvalia.music.base.lyrics.view.DesktopLyricTipWindowsView;

/**
 * The tip on how to turn the floating lyrics back on, shown when they are turned off.
 */
public class LyricGuideWindow extends LyricWindow {
    private static final LyricGuideWindow INSTANCE = new LyricGuideWindow();

    public static LyricGuideWindow getInstance() {
        return INSTANCE;
    }

    @Override
    protected View createView(Context context) {
        return new DesktopLyricTipWindowsView(context);
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }
}
