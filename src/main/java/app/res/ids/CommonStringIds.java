package app.res.ids;

import com.elrelor.R;

public final class CommonStringIds {
    private CommonStringIds() {
    }
    public static final int confirm = R.string.confirm;
    public static final int exit_confirm_message = R.string.exit_confirm_message;
    public static final int exit_confirm_target = R.string.exit_confirm_target;
    public static final int format_item_label = R.string.format_item_label;
    public static final int pro_banner_title = R.string.pro_banner_title;
    public static final int quality_item_label = R.string.quality_item_label;
    public static final int robot_repair_message = R.string.robot_repair_message;
    public static final int robot_repair_restricted_action = R.string.robot_repair_restricted_action;
    public static final int robot_repair_restricted_message = R.string.robot_repair_restricted_message;
    public static final int setting_saved = R.string.setting_saved;
    public static final int vlcInstallTitle = R.string.vlc_install_title;
    public static final int yt_guide_support_desc = R.string.yt_guide_support_desc;
    public static final int yt_guide_title = R.string.yt_guide_title;
    public static final int alert_title = R.string.alert_title;
    public static final int defaultArtistName = R.string.default_artist_name;
    public static final int defaultDescription = R.string.default_description;
    public static final int defaultName = R.string.default_name;
    public static final int genre_none = R.string.genre_none;
    public static final int queryFormat = R.string.query_format;
    public static final int EAC3_NAME = R.string.eac3_name;
    public static final int TRUEHD_NAME = R.string.truehd_name;
    public static final int DOLBY_VISION_NAME = R.string.dolby_vision_name;
    public static final int whatsappChannelName = R.string.whatsapp_channel_name;
    public static final int whatsappChannelTitle = R.string.whatsapp_channel_title;
    public static final int youtubeSiteName = R.string.youtube_site_name;
    public static final int launchFailed = R.string.launch_failed;
}
