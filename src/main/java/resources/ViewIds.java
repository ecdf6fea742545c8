package resources;

import com.elrelor.R;

public final class ViewIds {
    private ViewIds() {
    }
    public static final int actionButton = R.id.action_button;
    public static final int album_cover = R.id.album_cover;
    public static final int album_name = R.id.album_name;
    public static final int artistName = R.id.artist_name;
    public static final int artist_name = R.id.artist_name;
    public static final int avatar = R.id.avatar;
    public static final int backButton = R.id.back_button;
    public static final int checkIcon = R.id.check_icon;
    public static final int clearButton = R.id.clear_button;
    public static final int color_bg = R.id.color_bg;
    public static final int color_overlay = R.id.color_overlay;
    public static final int cover = R.id.cover;
    public static final int description = R.id.description;
    public static final int detailLabel = R.id.detail_label;
    public static final int download_btn = R.id.download_btn;
    public static final int download_count = R.id.download_count;
    public static final int download_status = R.id.download_status;
    public static final int emptyTip = R.id.empty_tip;
    public static final int file_name = R.id.file_name;
    public static final int folderInfo = R.id.folder_info;
    public static final int folderLayout = R.id.folder_layout;
    public static final int folderName = R.id.folder_name;
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int hiddenIcon = R.id.hidden_icon;
    public static final int itemContainer = R.id.item_container;
    public static final int item_root = R.id.item_root;
    public static final int language = R.id.language;
    public static final int locationLabel = R.id.location_label;
    public static final int moreIcon = R.id.more_icon;
    public static final int more_btn = R.id.more_btn;
    public static final int musicCover = R.id.music_cover;
    public static final int music_cover = R.id.music_cover;
    public static final int optionLabel = R.id.option_label;
    public static final int pick_view = R.id.pick_view;
    public static final int progress_bar = R.id.progress_bar;
    public static final int resultList = R.id.result_list;
    public static final int searchInput = R.id.search_input;
    public static final int select_indicator = R.id.select_indicator;
    public static final int subtitle = R.id.subtitle;
    public static final int title = R.id.title;
}
