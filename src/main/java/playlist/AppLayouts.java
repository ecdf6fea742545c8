package playlist;

import com.elrelor.R;

/** The app's layout resources under the names its callers use. */
public final class AppLayouts {
    public static final int addSongsPlaylist = R.layout.add_songs_playlist;
    public static final int addSongsPlaylistItems = R.layout.add_songs_playlist_items;
    public static final int addSongsThirdPlaylistItems = R.layout.add_songs_third_playlist_items;
}
