package playlist;

import com.elrelor.R;

/** The app's id resources under the names its callers use. */
public final class AppIds {
    public static final int addButton = R.id.add_button;
    public static final int playlistList = R.id.playlist_list;
    public static final int statusView = R.id.status_view;
}
