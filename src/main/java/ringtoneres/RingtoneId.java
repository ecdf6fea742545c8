package ringtoneres;

import com.elrelor.R;

public final class RingtoneId {
    public static final int action_btn = R.id.action_btn;
    public static final int audio_edit_view = R.id.audio_edit_view;
    public static final int duration_tv = R.id.duration_tv;
    public static final int end_adjust_view = R.id.end_adjust_view;
    public static final int end_time_tv = R.id.end_time_tv;
    public static final int play_btn = R.id.play_btn;
    public static final int play_label_tv = R.id.play_label_tv;
    public static final int preview_btn = R.id.preview_btn;
    public static final int progress_container = R.id.progress_container;
    public static final int recycler_view = R.id.recycler_view;
    public static final int start_adjust_view = R.id.start_adjust_view;
    public static final int start_time_tv = R.id.start_time_tv;
}
