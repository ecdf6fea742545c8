package res;

import com.elrelor.R;

public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int defaultAvatar = R.drawable.default_avatar;
    public static final int photoPlaceholder = R.drawable.photo_placeholder;
    public static final int siteIconPlaceholder = R.drawable.site_icon_placeholder;
    public static final int stickerGuidePlaceholder = R.drawable.sticker_guide_placeholder;
    public static final int storyAvatarPlaceholder = R.drawable.story_avatar_placeholder;
    public static final int artwork_placeholder = R.drawable.artwork_placeholder;
    public static final int bottomActionBg = R.drawable.bottom_action_bg;
    public static final int bottomActionColorBg = R.drawable.bottom_action_color_bg;
    public static final int defaultArtwork = R.drawable.default_artwork;
    public static final int defaultFlag = R.drawable.default_flag;
    public static final int defaultTrackCover = R.drawable.default_track_cover;
    public static final int downloadedIcon = R.drawable.downloaded_icon;
    public static final int downloadedStatus = R.drawable.downloaded_status;
    public static final int ic_avatar = R.drawable.ic_avatar;
    public static final int ic_local_music = R.drawable.ic_local_music;
    public static final int ic_repeat_all = R.drawable.ic_repeat_all;
    public static final int ic_repeat_one = R.drawable.ic_repeat_one;
    public static final int ic_search = R.drawable.ic_search;
    public static final int ic_shuffle = R.drawable.ic_shuffle;
    public static final int ic_songs_cover = R.drawable.ic_songs_cover;
    public static final int ic_trend_down = R.drawable.ic_trend_down;
    public static final int ic_trend_flat = R.drawable.ic_trend_flat;
    public static final int ic_trend_up = R.drawable.ic_trend_up;
    public static final int placeholderImage = R.drawable.placeholder_image;
    public static final int repeatModeOneIcon = R.drawable.repeat_mode_one_icon;
    public static final int repeatModeThreeIcon = R.drawable.repeat_mode_three_icon;
    public static final int repeatModeTwoIcon = R.drawable.repeat_mode_two_icon;
    public static final int smartDownloadedIcon = R.drawable.smart_downloaded_icon;
    public static final int smartDownloadedStatus = R.drawable.smart_downloaded_status;
    public static final int thumbnail_placeholder = R.drawable.thumbnail_placeholder;
    public static final int trendDownIcon = R.drawable.trend_down_icon;
    public static final int trendNewIcon = R.drawable.trend_new_icon;
    public static final int trendUpIcon = R.drawable.trend_up_icon;
}
