package app.lyrics.window;

import android.content.Context;
import android.view.View;

import com.galvalia.music.base.lyrics.view.DesktopLyricWindowView;

/**
 * The lyric bar with controls that hide by themselves.
 */
public class DefaultLyricWindow extends LyricWindow {
    private static final DefaultLyricWindow INSTANCE = new DefaultLyricWindow();

    public static DefaultLyricWindow getInstance() {
        return INSTANCE;
    }

    @Override
    protected View createView(Context context) {
        return new DesktopLyricWindowView(context, true, false);
    }
}
