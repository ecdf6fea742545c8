package app.resids;

import com.elrelor.R;

public final class LayoutIds2 {
    private LayoutIds2() {
    }
    public static final int guideChannels = R.layout.guide_channels;
    public static final int activityPlaylistVideos = com.elrelor.R.layout.activity_playlist_videos;
    public static final int activityReelWebView = com.elrelor.R.layout.activity_reel_web_view;
    public static final int activitySearch = com.elrelor.R.layout.activity_yt_search;
    public static final int audioPlayingLayout = com.elrelor.R.layout.audio_playing_layout;
    public static final int channelAbout = com.elrelor.R.layout.channel_about;
    public static final int channelCategoryLayout = com.elrelor.R.layout.channel_category_layout;
    public static final int channelData = com.elrelor.R.layout.channel_data;
    public static final int channelDetail = com.elrelor.R.layout.channel_detail;
    public static final int channelDetailLayout = com.elrelor.R.layout.channel_detail_layout;
    public static final int channelFeature = com.elrelor.R.layout.channel_feature;
    public static final int channelItem = com.elrelor.R.layout.channel_item;
    public static final int channelTab = com.elrelor.R.layout.channel_tab;
    public static final int commentItem = com.elrelor.R.layout.comment_item;
    public static final int emptyView = com.elrelor.R.layout.empty_view;
    public static final int featureCategoryPlaylistLayout = com.elrelor.R.layout.feature_category_playlist_layout;
    public static final int featureCategoryVideo = com.elrelor.R.layout.feature_category_video;
    public static final int featureVideo = com.elrelor.R.layout.feature_video;
    public static final int history = com.elrelor.R.layout.history;
    public static final int layoutVideoDetailTop = com.elrelor.R.layout.layout_video_detail_top;
    public static final int linkItem = com.elrelor.R.layout.link_item;
    public static final int loginGuide = com.elrelor.R.layout.login_guide;
    public static final int pagedList = com.elrelor.R.layout.paged_list;
    public static final int playStatus = com.elrelor.R.layout.play_status;
    public static final int playlistHeader = com.elrelor.R.layout.yt_playlist_header;
    public static final int queue = com.elrelor.R.layout.queue;
    public static final int reelGroupItem = com.elrelor.R.layout.reel_group_item;
    public static final int reelItem = com.elrelor.R.layout.reel_item;
    public static final int searchResult = com.elrelor.R.layout.search_result;
    public static final int searchResultLayout = com.elrelor.R.layout.search_result_layout;
    public static final int shortsItem = com.elrelor.R.layout.shorts_item;
    public static final int subscribedChannelItem = com.elrelor.R.layout.subscribed_channel_item;
    public static final int videoItem = com.elrelor.R.layout.video_item;
    public static final int webLoginLayout = com.elrelor.R.layout.web_login_layout;
    public static final int yt_recent_videos_view = com.elrelor.R.layout.yt_recent_videos_view;
    public static final int yt_recommend_channel_view = com.elrelor.R.layout.yt_recommend_channel_view;
    public static final int yt_reel_group_view = com.elrelor.R.layout.yt_reel_group_view;
    public static final int yt_search_feature_channel_view = com.elrelor.R.layout.yt_search_feature_channel_view;
    public static final int yt_search_filter_item = com.elrelor.R.layout.yt_search_filter_item;
    public static final int yt_search_group_filter_view = com.elrelor.R.layout.yt_search_group_filter_view;
    public static final int yt_search_result_album_view = com.elrelor.R.layout.yt_search_result_album_view;
}
