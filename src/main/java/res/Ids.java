package res;

import com.elrelor.R;

public final class Ids {
    private Ids() {
    }
    public static final int appNameTv = R.id.app_name_tv;
    public static final int cancelTv = R.id.cancel_tv;
    public static final int contentTv = R.id.content_tv;
    public static final int descriptionTv = R.id.description_tv;
    public static final int okTv = R.id.ok_tv;
    public static final int timeTv = R.id.time_tv;
    public static final int titleTv = R.id.title_tv;
    public static final int addPlaylistView = R.id.add_playlist_view;
    public static final int addQueueView = R.id.add_queue_view;
    public static final int albumView = R.id.album_view;
    public static final int artistNameTV = R.id.artist_name_tv;
    public static final int artistView = R.id.artist_view;
    public static final int bgIV = R.id.bg_iv;
    public static final int closeView = R.id.close_view;
    public static final int close_iv = R.id.close_iv;
    public static final int colorView = R.id.color_view;
    public static final int countdownTV = R.id.countdown_tv;
    public static final int coverIV = R.id.cover_iv;
    public static final int dismissView = R.id.dismiss_view;
    public static final int downloadView = R.id.download_view;
    public static final int drivingModeView = R.id.driving_mode_view;
    public static final int editInfoView = R.id.edit_info_view;
    public static final int editView = R.id.edit_view;
    public static final int equalizerView = R.id.equalizer_view;
    public static final int left_panel = R.id.left_panel;
    public static final int lyric_line_select_view = R.id.lyric_line_select_view;
    public static final int music_share_lyric_view = R.id.music_share_lyric_view;
    public static final int otherVersionView = R.id.other_version_view;
    public static final int pip_container = R.id.pip_container;
    public static final int player_container = R.id.player_container;
    public static final int podcastView = R.id.podcast_view;
    public static final int right_panel = R.id.right_panel;
    public static final int ringView = R.id.ring_view;
    public static final int root_view = R.id.root_view;
    public static final int select_count_tv = R.id.select_count_tv;
    public static final int shareIV = R.id.share_iv;
    public static final int shareMenuView = R.id.share_menu_view;
    public static final int share_btn = R.id.share_btn;
    public static final int share_item_select_view = R.id.share_item_select_view;
    public static final int sleepTimerView = R.id.sleep_timer_view;
    public static final int speedView = R.id.speed_view;
    public static final int startRadioView = R.id.start_radio_view;
    public static final int title_tv = R.id.title_tv;
    public static final int trackNameTV = R.id.track_name_tv;
    public static final int login_layout = R.id.login_layout;
    public static final int content_tv = R.id.content_tv;
    public static final int description_tv = R.id.description_tv;
    public static final int up_iv = R.id.up_iv;
    public static final int realtime_count_tv = R.id.realtime_count_tv;
}
