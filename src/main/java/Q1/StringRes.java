package Q1;

/** Resource ids of the app's R under the names its callers use. */
public final class StringRes {
    private StringRes() {
    }
    public static final int clear = com.elrelor.R.string.clear;
    public static final int clear_history_message = com.elrelor.R.string.clear_history_message;
    public static final int clear_history_title = com.elrelor.R.string.clear_history_title;
    public static final int current_playlist = com.elrelor.R.string.current_playlist;
    public static final int history_cleared = com.elrelor.R.string.history_cleared;
    public static final int my_library = com.elrelor.R.string.my_library;
    public static final int play_mode_repeat_list = com.elrelor.R.string.play_mode_repeat_list;
    public static final int play_mode_repeat_one = com.elrelor.R.string.play_mode_repeat_one;
    public static final int play_mode_shuffle = com.elrelor.R.string.play_mode_shuffle;
    public static final int queue_title_multiple = com.elrelor.R.string.queue_title_multiple;
    public static final int queue_title_single = com.elrelor.R.string.queue_title_single;
}
