package app.res.ids;

import com.elrelor.R;

public final class CommonStringIds {
    private CommonStringIds() {
    }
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
