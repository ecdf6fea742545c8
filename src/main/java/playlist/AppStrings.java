package playlist;

import com.elrelor.R;

/** The app's string resources under the names its callers use. */
public final class AppStrings {
    public static final int addSongs = R.string.add_songs;
    public static final int favoriteMusic = R.string.favorite_music;
    public static final int mostPlayed = R.string.most_played;
    public static final int offlineMusic = R.string.offline_music;
}
