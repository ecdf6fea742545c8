package res;

import com.elrelor.R;

/** The app's drawable resources under the names its callers use. */
public final class DrawableRes {
    public static final int HEADER_BUTTON_BACKGROUND = R.drawable.header_button_background;
    public static final int artwork_placeholder = R.drawable.artwork_placeholder;
    public static final int defaultAvatar = R.drawable.default_avatar;
    public static final int dialog_bg = R.drawable.dialog_bg;
    public static final int ic_charts = R.drawable.ic_charts;
    public static final int ic_favorite = R.drawable.ic_favorite;
    public static final int ic_favorite_music = R.drawable.ic_favorite_music;
    public static final int ic_favorite_playlist = R.drawable.ic_favorite_playlist;
    public static final int ic_item_arrow = R.drawable.ic_item_arrow;
    public static final int ic_item_more = R.drawable.ic_item_more;
    public static final int ic_most_played = R.drawable.ic_most_played;
    public static final int ic_offline = R.drawable.ic_offline;
    public static final int ic_offline_music = R.drawable.ic_offline_music;
    public static final int ic_playlist = R.drawable.ic_playlist;
    public static final int ic_playlist_default = R.drawable.ic_playlist_default;
    public static final int ic_podcast = R.drawable.ic_podcast;
    public static final int ic_privacy_off = R.drawable.ic_privacy_off;
    public static final int ic_privacy_on = R.drawable.ic_privacy_on;
    public static final int ic_repeat_all = R.drawable.ic_repeat_all;
    public static final int ic_repeat_off = R.drawable.ic_repeat_off;
    public static final int ic_repeat_one = R.drawable.ic_repeat_one;
    public static final int main_action_bg = R.drawable.main_action_bg;
    public static final int navigationBack = R.drawable.navigation_back;
    public static final int placeholder = R.drawable.placeholder;
    public static final int playlist_placeholder = R.drawable.playlist_placeholder;
    public static final int radio_placeholder = R.drawable.radio_placeholder;
    public static final int shorts_placeholder = R.drawable.shorts_placeholder;
    public static final int song_placeholder = R.drawable.song_placeholder;
    public static final int station_placeholder = R.drawable.station_placeholder;
    public static final int video_placeholder = R.drawable.video_placeholder;
}
