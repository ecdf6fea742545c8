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
    public static final int block_title = R.string.block_title;
    public static final int both_follow_title = R.string.both_follow_title;
    public static final int favorite_title = R.string.favorite_title;
    public static final int follow_analysis_title_first = R.string.follow_analysis_title_first;
    public static final int follow_analysis_title_format = R.string.follow_analysis_title_format;
    public static final int follow_analysis_title_second = R.string.follow_analysis_title_second;
    public static final int follower_gained_title = R.string.follower_gained_title;
    public static final int follower_lost_title = R.string.follower_lost_title;
    public static final int follower_title = R.string.follower_title;
    public static final int following_title = R.string.following_title;
    public static final int i_unfollow_title = R.string.i_unfollow_title;
    public static final int least_popular_story_title = R.string.least_popular_story_title;
    public static final int least_viewer_title = R.string.least_viewer_title;
    public static final int loadFailedMessage = R.string.load_failed_message;
    public static final int load_failed = R.string.load_failed;
    public static final int loginMessage = R.string.login_message;
    public static final int loginTitle = R.string.login_title;
    public static final int mostPopularStoryTitle = R.string.most_popular_story_title;
    public static final int mostViewerTitle = R.string.most_viewer_title;
    public static final int notFollowingViewerTitle = R.string.not_following_viewer_title;
    public static final int settingLabelFirst = R.string.setting_label_first;
    public static final int settingLabelSecond = R.string.setting_label_second;
    public static final int settingTitleFormat = R.string.setting_title_format;
    public static final int value_placeholder = R.string.value_placeholder;
}
