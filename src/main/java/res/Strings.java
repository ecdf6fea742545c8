package res;

import com.elrelor.R;

public final class Strings {
    private Strings() {
    }
    public static final int helper_title = R.string.helper_title;
    public static final int ins_login_title = R.string.ins_login_title;
    public static final int addPlaylistSuccess = R.string.add_playlist_success;
    public static final int addQueueSuccess = R.string.add_queue_success;
    public static final int artistNotFound = R.string.artist_not_found;
    public static final int default_music_title = R.string.default_music_title;
    public static final int default_video_title = R.string.default_video_title;
    public static final int equalizerUnsupported = R.string.equalizer_unsupported;
    public static final int lines_selected_count = R.string.lines_selected_count;
    public static final int max_lines_selected = R.string.max_lines_selected;
    public static final int one_line_selected = R.string.one_line_selected;
    public static final int operation_failed = R.string.operation_failed;
    public static final int podcastUnavailable = R.string.podcast_unavailable;
    public static final int radioLabel = R.string.radio_label;
    public static final int radioStarted = R.string.radio_started;
    public static final int radioTitleFormat = R.string.radio_title_format;
    public static final int radioUnavailable = R.string.radio_unavailable;
    public static final int ringtoneLocalOnly = R.string.ringtone_local_only;
    public static final int select_lyric_lines_tip = R.string.select_lyric_lines_tip;
    public static final int select_lyrics = R.string.select_lyrics;
    public static final int shareUnsupported = R.string.share_unsupported;
    public static final int share_lyrics = R.string.share_lyrics;
}
