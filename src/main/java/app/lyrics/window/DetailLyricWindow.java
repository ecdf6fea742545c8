package app.lyrics.window;

import android.content.Context;
import android.view.View;

import com.galvalia.music.base.lyrics.view.DesktopLyricWindowView;

/**
 * The lyric bar that also looks for the song as it starts.
 */
public class DetailLyricWindow extends LyricWindow {
    private static final DetailLyricWindow INSTANCE = new DetailLyricWindow();

    public static DetailLyricWindow getInstance() {
        return INSTANCE;
    }

    @Override
    protected View createView(Context context) {
        return new DesktopLyricWindowView(context, false, true);
    }
}
