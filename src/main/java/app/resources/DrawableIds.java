package app.resources;

import com.elrelor.R;

public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int activeBackground = R.drawable.active_background;
    public static final int artistPlaceholder = R.drawable.artist_placeholder;
    public static final int backIcon = R.drawable.back_icon;
    public static final int categoryBackground1 = R.drawable.category_background1;
    public static final int categoryBackground10 = R.drawable.category_background10;
    public static final int categoryBackground11 = R.drawable.category_background11;
    public static final int categoryBackground12 = R.drawable.category_background12;
    public static final int categoryBackground13 = R.drawable.category_background13;
    public static final int categoryBackground14 = R.drawable.category_background14;
    public static final int categoryBackground15 = R.drawable.category_background15;
    public static final int categoryBackground2 = R.drawable.category_background2;
    public static final int categoryBackground3 = R.drawable.category_background3;
    public static final int categoryBackground4 = R.drawable.category_background4;
    public static final int categoryBackground5 = R.drawable.category_background5;
    public static final int categoryBackground6 = R.drawable.category_background6;
    public static final int categoryBackground7 = R.drawable.category_background7;
    public static final int categoryBackground8 = R.drawable.category_background8;
    public static final int categoryBackground9 = R.drawable.category_background9;
    public static final int chartArtwork = R.drawable.chart_artwork;
    public static final int checkBoxStyleAlt = R.drawable.check_box_style_alt;
    public static final int checkBoxStyleDefault = R.drawable.check_box_style_default;
    public static final int coverPlaceholder = R.drawable.cover_placeholder;
    public static final int deezerNoticeBackground = R.drawable.deezer_notice_background;
    public static final int defaultArtwork = R.drawable.default_artwork;
    public static final int defaultCover = R.drawable.default_cover;
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int dialog_bg = R.drawable.dialog_bg;
    public static final int downloadedIcon = R.drawable.downloaded_icon;
    public static final int dragBackground = R.drawable.drag_background;
    public static final int favoriteMusicCover = R.drawable.favorite_music_cover;
    public static final int favoriteVideoCover = R.drawable.favorite_video_cover;
    public static final int favorite_cover = R.drawable.favorite_cover;
    public static final int ic_cover_placeholder = R.drawable.ic_cover_placeholder;
    public static final int ic_downloaded = R.drawable.ic_downloaded;
    public static final int ic_menu_disabled = R.drawable.ic_menu_disabled;
    public static final int ic_smart_downloaded = R.drawable.ic_smart_downloaded;
    public static final int imagePlaceholder = R.drawable.image_placeholder;
    public static final int infoDialogBackground = R.drawable.info_dialog_background;
    public static final int lyricDialogBackground = R.drawable.lyric_dialog_background;
    public static final int lyric_dialog_bg = R.drawable.lyric_dialog_bg;
    public static final int music_placeholder = R.drawable.music_placeholder;
    public static final int noticeBackground = R.drawable.notice_background;
    public static final int offline_dialog_bg = R.drawable.offline_dialog_bg;
    public static final int photo_placeholder = R.drawable.photo_placeholder;
    public static final int playlistPlaceholder = R.drawable.playlist_placeholder;
    public static final int playlist_placeholder = R.drawable.playlist_placeholder;
    public static final int podcast_cover = R.drawable.podcast_cover;
    public static final int releaseArtwork = R.drawable.release_artwork;
    public static final int rotateCoverPlaceholder = R.drawable.rotate_cover_placeholder;
    public static final int rowBackground = R.drawable.row_background;
    public static final int smartDownloadedIcon = R.drawable.smart_downloaded_icon;
    public static final int swipeBackground = R.drawable.swipe_background;
    public static final int swipeLeftBackground = R.drawable.swipe_left_background;
    public static final int swipeRightBackground = R.drawable.swipe_right_background;
    public static final int tap_dismiss_dialog_bg = R.drawable.tap_dismiss_dialog_bg;
    public static final int trackActionDialogBackground = R.drawable.track_action_dialog_background;
    public static final int trackDialogBackground = R.drawable.track_dialog_background;
    public static final int urlSaveCover = R.drawable.url_save_cover;
    public static final int video_placeholder = R.drawable.video_placeholder;
}
