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
}
