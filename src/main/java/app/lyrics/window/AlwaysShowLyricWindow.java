package app.lyrics.window;

import android.content.Context;
import android.view.View;

import com.galvalia.music.base.lyrics.view.DesktopLyricWindowView;

/**
 * The lyric bar that stays with its controls shown.
 */
public class AlwaysShowLyricWindow extends LyricWindow {
    private static final AlwaysShowLyricWindow INSTANCE = new AlwaysShowLyricWindow();

    public static AlwaysShowLyricWindow getInstance() {
        return INSTANCE;
    }

    @Override
    protected View createView(Context context) {
        return new DesktopLyricWindowView(context, false, false);
    }
}
