package app.lyrics.window;

import android.content.Context;
import android.view.View;

import com.galvalia.music.base.lyrics.view.FullLyricWindowView;

/**
 * The full-screen lyrics over the player.
 */
public class FullscreenLyricWindow extends LyricWindow {
    private static final FullscreenLyricWindow INSTANCE = new FullscreenLyricWindow();

    public static FullscreenLyricWindow getInstance() {
        return INSTANCE;
    }

    @Override
    protected View createView(Context context) {
        return new FullLyricWindowView(context);
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }
}
