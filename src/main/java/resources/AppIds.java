package resources;

import com.elrelor.R;

/** The app's id resources under the names its callers use. */
public final class AppIds {
    public static final int castBtn = R.id.cast_btn;
    public static final int emptyActionBtn = R.id.empty_action_btn;
    public static final int favoriteView = R.id.favorite_view;
    public static final int folderBtn = R.id.folder_btn;
    public static final int folderEntryView = R.id.folder_entry_view;
    public static final int folder_btn = R.id.folder_btn;
    public static final int loadingView = R.id.loading_view;
    public static final int loading_container = R.id.loading_container;
    public static final int local_folder_btn = R.id.local_folder_btn;
    public static final int manage_btn = R.id.manage_btn;
    public static final int media_route_btn = R.id.media_route_btn;
    public static final int networkTipView = R.id.network_tip_view;
    public static final int order_btn = R.id.order_btn;
    public static final int playAllBtn = R.id.play_all_btn;
    public static final int recentPlayView = R.id.recent_play_view;
    public static final int recyclerView = R.id.recycler_view;
    public static final int recycler_view = R.id.recycler_view;
    public static final int searchBtn = R.id.search_btn;
    public static final int settingBtn = R.id.setting_btn;
    public static final int shuffle_btn = R.id.shuffle_btn;
    public static final int songCountTV = R.id.song_count_tv;
    public static final int song_count = R.id.song_count;
    public static final int sortBtn = R.id.sort_btn;
}
