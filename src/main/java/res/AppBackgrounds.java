package res;

import com.elrelor.R;

/** The app's drawable resources under the names its callers use. */
public final class AppBackgrounds {
    public static final int bg_charts = R.drawable.bg_charts;
    public static final int bg_default = R.drawable.bg_default;
    public static final int bg_favorite_music = R.drawable.bg_favorite_music;
    public static final int bg_favorite_playlist = R.drawable.bg_favorite_playlist;
    public static final int bg_most_played = R.drawable.bg_most_played;
    public static final int bg_offline_music = R.drawable.bg_offline_music;
    public static final int favorite = R.drawable.favorite;
    public static final int most_played = R.drawable.most_played;
    public static final int normal = R.drawable.normal;
    public static final int offline = R.drawable.offline;
}
