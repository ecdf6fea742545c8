package app.res;

import com.elrelor.R;

public final class AppStrings {
    private AppStrings() {
    }
    public static final int concurrentCountText = R.string.concurrent_count_text;
    public static final int default_media_source = R.string.default_media_source;
    public static final int descriptionCharts = R.string.description_charts;
    public static final int download = R.string.download;
    public static final int favorite_playlists = R.string.favorite_playlists;
    public static final int favorite_videos = R.string.favorite_videos;
    public static final int maxCountText = R.string.max_count_text;
    public static final int media_library = R.string.media_library;
    public static final int most_played_videos = R.string.most_played_videos;
    public static final int music = R.string.music;
    public static final int nameCharts = R.string.name_charts;
    public static final int nameFavoriteMusic = R.string.name_favorite_music;
    public static final int nameFavoritePlaylists = R.string.name_favorite_playlists;
    public static final int nameMostPlayed = R.string.name_most_played;
    public static final int nameOfflineMusic = R.string.name_offline_music;
    public static final int namePodcast = R.string.name_podcast;
    public static final int offline_videos = R.string.offline_videos;
    public static final int other_videos = R.string.other_videos;
    public static final int savedMessage = R.string.saved_message;
    public static final int titleDownloaded = R.string.title_downloaded;
    public static final int titleDownloadedMusic = R.string.title_downloaded_music;
    public static final int titleDownloading = R.string.title_downloading;
    public static final int titleFailed = R.string.title_failed;
    public static final int video = R.string.video;
}
