package app.resids;

import com.elrelor.R;

public final class StringRes {
    private StringRes() {
    }
    public static final int trending_title = R.string.trending_title;
    public static final int guideChannelsTitle = R.string.guide_channels_title;
    public static final int autoPlayOff = com.elrelor.R.string.auto_play_off;
    public static final int autoPlayOn = com.elrelor.R.string.auto_play_on;
    public static final int browseTip = com.elrelor.R.string.browse_tip;
    public static final int browseTipName = com.elrelor.R.string.browse_tip_name;
    public static final int browseTipNameAlternative = com.elrelor.R.string.browse_tip_name_alternative;
    public static final int cannotOpenLink = com.elrelor.R.string.cannot_open_link;
    public static final int channelName1 = com.elrelor.R.string.channel_name1;
    public static final int channelName2 = com.elrelor.R.string.channel_name2;
    public static final int channelName3 = com.elrelor.R.string.channel_name3;
    public static final int channelName4 = com.elrelor.R.string.channel_name4;
    public static final int channelName5 = com.elrelor.R.string.channel_name5;
    public static final int channelName6 = com.elrelor.R.string.channel_name6;
    public static final int channelName7 = com.elrelor.R.string.channel_name7;
    public static final int channelName8 = com.elrelor.R.string.channel_name8;
    public static final int defaultPlaylistTitle = com.elrelor.R.string.default_playlist_title;
    public static final int deletePlaylistFailed = com.elrelor.R.string.delete_playlist_failed;
    public static final int deletePlaylistMessage = com.elrelor.R.string.delete_playlist_message;
    public static final int deletePlaylistSuccess = com.elrelor.R.string.delete_playlist_success;
    public static final int deletePlaylistTitle = com.elrelor.R.string.delete_playlist_title;
    public static final int fakeStatusPlayText = com.elrelor.R.string.fake_status_play_text;
    public static final int featureUnavailable = com.elrelor.R.string.feature_unavailable;
    public static final int historyTitle = com.elrelor.R.string.history_title;
    public static final int liveNow = com.elrelor.R.string.live_now;
    public static final int liveUpcoming = com.elrelor.R.string.live_upcoming;
    public static final int loginAction = com.elrelor.R.string.login_action;
    public static final int loginGuideDesc = com.elrelor.R.string.login_guide_desc;
    public static final int loginGuideTitle = com.elrelor.R.string.login_guide_title;
    public static final int loginHintMessage = com.elrelor.R.string.login_hint_message;
    public static final int loginHintTitle = com.elrelor.R.string.login_hint_title;
    public static final int loginSucceeded = com.elrelor.R.string.login_succeeded;
    public static final int loginTitle = com.elrelor.R.string.login_title;
    public static final int missingChannel = com.elrelor.R.string.missing_channel;
    public static final int muted = com.elrelor.R.string.muted;
    public static final int noDescription = com.elrelor.R.string.no_description;
    public static final int noSubtitle = com.elrelor.R.string.no_subtitle;
    public static final int noTrack = com.elrelor.R.string.no_track;
    public static final int noVideoId = com.elrelor.R.string.no_video_id;
    public static final int nowPlayingFormat = com.elrelor.R.string.now_playing_format;
    public static final int queueCountFormat = com.elrelor.R.string.queue_count_format;
    public static final int reelUnavailable = com.elrelor.R.string.reel_unavailable;
    public static final int savedToPlaylist = com.elrelor.R.string.saved_to_playlist;
    public static final int searchFailed = com.elrelor.R.string.search_failed;
    public static final int searchHint = com.elrelor.R.string.search_hint;
    public static final int selectVideo = com.elrelor.R.string.select_video;
    public static final int subscribe = com.elrelor.R.string.subscribe;
    public static final int subscribed = com.elrelor.R.string.subscribed;
    public static final int subscriptions_title = com.elrelor.R.string.subscriptions_title;
    public static final int viewCount = com.elrelor.R.string.view_count;
    public static final int viewCountFormat = com.elrelor.R.string.view_count_format;
    public static final int viewsCount = com.elrelor.R.string.views_count;
    public static final int ytSearchHint = com.elrelor.R.string.yt_search_hint;
    public static final int ytSearchTip = com.elrelor.R.string.yt_search_tip;
}
