package res;

import com.elrelor.R;

public final class StringRes {
    private StringRes() {
    }
    public static final int notSupported = com.elrelor.R.string.not_supported;
    public static final int videoUnavailable = com.elrelor.R.string.video_unavailable;
    public static final int networkUnreachable = com.elrelor.R.string.network_unreachable;
    public static final int lowStorage = com.elrelor.R.string.low_storage;
    public static final int robotCheck = com.elrelor.R.string.robot_check;
    public static final int noResourceFound = com.elrelor.R.string.no_resource_found;
    public static final int noResourceHint = com.elrelor.R.string.no_resource_hint;
    public static final int file_size = R.string.file_size;
    public static final int addedToPlaylist = com.elrelor.R.string.added_to_playlist;
    public static final int albums = com.elrelor.R.string.albums;
    public static final int artistSongsTitle = com.elrelor.R.string.artist_songs_title;
    public static final int artist_view_count = com.elrelor.R.string.artist_view_count;
    public static final int artists = com.elrelor.R.string.artists;
    public static final int auto_play_off = com.elrelor.R.string.auto_play_off;
    public static final int auto_play_on = com.elrelor.R.string.auto_play_on;
    public static final int defaultTabTitle = com.elrelor.R.string.default_tab_title;
    public static final int episodes = com.elrelor.R.string.episodes;
    public static final int loadFailed = com.elrelor.R.string.load_failed;
    public static final int mixTitle = com.elrelor.R.string.mix_title;
    public static final int musicMiddleBtnText = com.elrelor.R.string.music_middle_btn_text;
    public static final int noMoreData = com.elrelor.R.string.no_more_data;
    public static final int noNetwork = com.elrelor.R.string.no_network;
    public static final int not_available = com.elrelor.R.string.not_available;
    public static final int playSpeedFormat = com.elrelor.R.string.play_speed_format;
    public static final int play_speed_format = com.elrelor.R.string.play_speed_format;
    public static final int playlistC = com.elrelor.R.string.playlist_c;
    public static final int playlists = com.elrelor.R.string.playlists;
    public static final int podcastMiddleBtnText = com.elrelor.R.string.podcast_middle_btn_text;
    public static final int podcasts = com.elrelor.R.string.podcasts;
    public static final int recognizeFailed = com.elrelor.R.string.recognize_failed;
    public static final int repeatModeOneTip = com.elrelor.R.string.repeat_mode_one_tip;
    public static final int repeatModeThreeTip = com.elrelor.R.string.repeat_mode_three_tip;
    public static final int repeatModeTwoTip = com.elrelor.R.string.repeat_mode_two_tip;
    public static final int repeat_all = com.elrelor.R.string.repeat_all;
    public static final int repeat_off = com.elrelor.R.string.repeat_off;
    public static final int repeat_one = com.elrelor.R.string.repeat_one;
    public static final int searchHeaderTitle = com.elrelor.R.string.search_header_title;
    public static final int shuffle = com.elrelor.R.string.shuffle;
    public static final int shuffleOff = com.elrelor.R.string.shuffle_off;
    public static final int shuffleOn = com.elrelor.R.string.shuffle_on;
    public static final int shuffle_off = com.elrelor.R.string.shuffle_off;
    public static final int shuffle_on = com.elrelor.R.string.shuffle_on;
    public static final int songs = com.elrelor.R.string.songs;
    public static final int sourcePlaylistName = com.elrelor.R.string.source_playlist_name;
    public static final int subscribe = com.elrelor.R.string.subscribe;
    public static final int subscribed = com.elrelor.R.string.subscribed;
    public static final int top = com.elrelor.R.string.top;
    public static final int videos = com.elrelor.R.string.videos;
}
