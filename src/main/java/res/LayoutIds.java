package res;

import com.elrelor.R;

public final class LayoutIds {
    private LayoutIds() {
    }
    public static final int favoriteGridItem = R.layout.favorite_grid_item;
    public static final int favoriteSiteItem = R.layout.favorite_site_item;
    public static final int selectableSiteItem = R.layout.selectable_site_item;
    public static final int storyListItem = R.layout.story_list_item;
    public static final int userStoryItem = R.layout.user_story_item;
    public static final int countryFlagItem = R.layout.country_flag_item;
    public static final int countryNameItem = R.layout.country_name_item;
    public static final int item_album_chart = R.layout.item_album_chart;
    public static final int item_artist_chart = R.layout.item_artist_chart;
    public static final int item_featured_artist = R.layout.item_featured_artist;
    public static final int item_genre_chart = R.layout.item_genre_chart;
    public static final int item_genre_list = R.layout.item_genre_list;
    public static final int item_track_chart = R.layout.item_track_chart;
    public static final int trackChartItem = R.layout.track_chart_item;
    public static final int videoChartItem = R.layout.video_chart_item;
    public static final int view_chart_albums_header = R.layout.view_chart_albums_header;
    public static final int view_chart_artist_header = R.layout.view_chart_artist_header;
    public static final int view_chart_artist_summary = R.layout.view_chart_artist_summary;
    public static final int view_chart_genre_header = R.layout.view_chart_genre_header;
    public static final int view_chart_genre_summary = R.layout.view_chart_genre_summary;
    public static final int view_chart_songs_header = R.layout.view_chart_songs_header;
    public static final int view_chart_summary_albums = R.layout.view_chart_summary_albums;
    public static final int searchEmptyFragment = R.layout.search_empty_fragment;
    public static final int searchPlaceholderFragment = R.layout.search_placeholder_fragment;
    public static final int yt_trending_activity = R.layout.yt_trending_activity;
    public static final int artistSimilarItem = com.elrelor.R.layout.artist_similar_item;
    public static final int artistSimilarView = com.elrelor.R.layout.artist_similar_view;
    public static final int artistTopSongsView = com.elrelor.R.layout.artist_top_songs_view;
    public static final int fragmentPodcastChannelList = com.elrelor.R.layout.fragment_podcast_channel_list;
    public static final int fragmentPodcastContainer = com.elrelor.R.layout.fragment_podcast_container;
    public static final int fragmentPodcastDetail = com.elrelor.R.layout.fragment_podcast_detail;
    public static final int fragmentQueue = com.elrelor.R.layout.fragment_queue;
    public static final int fragmentRelated = com.elrelor.R.layout.fragment_related;
    public static final int fragmentRelatedPodcast = com.elrelor.R.layout.fragment_related_podcast;
    public static final int fragmentSearchResult = com.elrelor.R.layout.fragment_search_result;
    public static final int fragment_yt_search_list = com.elrelor.R.layout.fragment_yt_search_list;
    public static final int fragment_yt_web_search = com.elrelor.R.layout.fragment_yt_web_search;
    public static final int musicVideoSearchResultPanel = com.elrelor.R.layout.music_video_search_result_panel;
    public static final int notAvailableTipView = com.elrelor.R.layout.not_available_tip_view;
    public static final int searchResultFragment = com.elrelor.R.layout.search_result_fragment;
    public static final int searchResultPanel = com.elrelor.R.layout.search_result_panel;
    public static final int searchSugPanel = com.elrelor.R.layout.search_sug_panel;
    public static final int searchTabsFragment = com.elrelor.R.layout.search_tabs_fragment;
    public static final int statusView = com.elrelor.R.layout.status_view;
    public static final int subtitleLanguageView = com.elrelor.R.layout.subtitle_language_view;
    public static final int videoSearchActivity = com.elrelor.R.layout.video_search_activity;
    public static final int videoSearchResultActivity = com.elrelor.R.layout.video_search_result_activity;
    public static final int video_music_play_control_view = com.elrelor.R.layout.video_music_play_control_view;
    public static final int video_music_play_header = com.elrelor.R.layout.video_music_play_header;
    public static final int video_queue_header = com.elrelor.R.layout.video_queue_header;
    public static final int ytMusicPlayControlView = com.elrelor.R.layout.yt_music_play_control_view;
    public static final int yt_search_result_activity = com.elrelor.R.layout.yt_search_result_activity;
    public static final int yt_subscription_activity = com.elrelor.R.layout.yt_subscription_activity;
    public static final int ytm_artist_about = com.elrelor.R.layout.ytm_artist_about;
    public static final int ytm_artist_header = com.elrelor.R.layout.ytm_artist_header;
    public static final int ytm_artist_playlist = com.elrelor.R.layout.ytm_artist_playlist;
    public static final int ytm_channels_h_view = com.elrelor.R.layout.ytm_channels_h_view;
    public static final int ytm_group_view = com.elrelor.R.layout.ytm_group_view;
    public static final int ytm_items_h_view = com.elrelor.R.layout.ytm_items_h_view;
}
