package resources;

import com.elrelor.R;

/** The app's string resources under the names its callers use. */
public final class AppStrings {
    public static final int allSongsTitle = R.string.all_songs_title;
    public static final int defaultCategoryName = R.string.default_category_name;
    public static final int downloadSettingAction = R.string.download_setting_action;
    public static final int downloaded = R.string.downloaded;
    public static final int downloadedTitle = R.string.downloaded_title;
    public static final int downloadingTitle = R.string.downloading_title;
    public static final int failedTitle = R.string.failed_title;
    public static final int favoriteListName = R.string.favorite_list_name;
    public static final int networkSettingAction = R.string.network_setting_action;
    public static final int songCountFormat = R.string.song_count_format;
    public static final int song_count_format = R.string.song_count_format;
}
