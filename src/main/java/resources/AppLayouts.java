package resources;

import com.elrelor.R;

/** The app's layout resources under the names its callers use. */
public final class AppLayouts {
    public static final int categoryEmptyLayout = R.layout.category_empty_layout;
    public static final int categoryListLayout = R.layout.category_list_layout;
    public static final int downloadingEmptyLayout = R.layout.downloading_empty_layout;
    public static final int failedEmptyLayout = R.layout.failed_empty_layout;
    public static final int folderFooterLayout = R.layout.folder_footer_layout;
    public static final int fragment_song_list = R.layout.fragment_song_list;
    public static final int layout_empty = R.layout.layout_empty;
    public static final int layout_song_list_footer = R.layout.layout_song_list_footer;
    public static final int layout_song_list_header = R.layout.layout_song_list_header;
    public static final int recentPlayEmptyLayout = R.layout.recent_play_empty_layout;
    public static final int songListHeaderLayout = R.layout.song_list_header_layout;
}
