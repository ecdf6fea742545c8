package app.res.ids;

import com.elrelor.R;

public final class LayoutIds2 {
    private LayoutIds2() {
    }
    public static final int dialog_activity_exit = R.layout.dialog_activity_exit;
    public static final int dialog_close_only = R.layout.dialog_close_only;
    public static final int dialog_exit_confirm = R.layout.dialog_exit_confirm;
    public static final int dialog_format_picker = R.layout.dialog_format_picker;
    public static final int dialog_pro_banner = R.layout.dialog_pro_banner;
    public static final int dialog_quality_picker = R.layout.dialog_quality_picker;
    public static final int dialog_rating = R.layout.dialog_rating;
    public static final int dialog_reward_ad = R.layout.dialog_reward_download;
    public static final int dialog_robot_repair = R.layout.dialog_robot_repair;
    public static final int dialog_yt_play_guide = R.layout.dialog_yt_play_guide;
    public static final int loadingStatusCover = com.elrelor.R.layout.loading_status_cover;
    public static final int networkErrorCover = com.elrelor.R.layout.network_error_cover;
    public static final int activity_web_view = com.elrelor.R.layout.activity_web_view;
    public static final int activity_m_permission = com.elrelor.R.layout.activity_m_permission;
    public static final int activity_video_app_install_guide = com.elrelor.R.layout.activity_video_app_install_guide;
    public static final int activity_yt_not_support = com.elrelor.R.layout.activity_yt_not_support;
    public static final int activity_wifi_only_tip = com.elrelor.R.layout.activity_wifi_only_tip;
    public static final int activity_normal_not_support = com.elrelor.R.layout.activity_normal_not_support;
    public static final int doubleTapView = com.elrelor.R.layout.double_tap_view;
    public static final int subtitleView = com.elrelor.R.layout.subtitle_view;
    public static final int dialog_app_icon = com.elrelor.R.layout.dialog_app_icon;
    public static final int activity_full_screen_play = com.elrelor.R.layout.activity_full_screen_play;
    public static final int activity_yt_play_support = com.elrelor.R.layout.activity_yt_play_support;
    public static final int cover_controller = com.elrelor.R.layout.cover_controller;
    public static final int subtitleSelectView = com.elrelor.R.layout.subtitle_select_view;
    public static final int subtitleTrackItem = com.elrelor.R.layout.subtitle_track_item;
    public static final int adjust_video_time_view = com.elrelor.R.layout.adjust_video_time_view;
    public static final int chapter_view = com.elrelor.R.layout.chapter_view;
    public static final int chapter_item = com.elrelor.R.layout.chapter_item;
    public static final int decoder_select_view = com.elrelor.R.layout.decoder_select_view;
    public static final int subtitleFootView = com.elrelor.R.layout.subtitle_foot_view;
    public static final int audio_select_view = com.elrelor.R.layout.audio_select_view;
    public static final int audio_empty_view = com.elrelor.R.layout.audio_empty_view;
    public static final int audio_track_item = com.elrelor.R.layout.audio_track_item;
    public static final int playCompleteCover = com.elrelor.R.layout.play_complete_cover;
}
