package app.res.ids;

import com.elrelor.R;

public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int bg_dialog = R.drawable.bg_dialog;
    public static final int bg_reward_dialog = R.drawable.bg_reward_dialog;
    public static final int thumbnail_placeholder = R.drawable.thumbnail_placeholder;
    public static final int default_video_poster = R.drawable.default_video_poster;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int placeholder = R.drawable.placeholder;
    public static final int dialogBackground = com.elrelor.R.drawable.dialog_background;
    public static final int videoCover = com.elrelor.R.drawable.video_cover;
    public static final int musicCover = com.elrelor.R.drawable.music_cover;
    public static final int defaultCover = com.elrelor.R.drawable.default_cover;
    public static final int fastForwardFlag = com.elrelor.R.drawable.fast_forward_flag;
    public static final int fastRewindFlag = com.elrelor.R.drawable.fast_rewind_flag;
    public static final int dialog_background = com.elrelor.R.drawable.dialog_background;
    public static final int ic_pip_mini = com.elrelor.R.drawable.ic_pip_mini;
    public static final int ic_pip_pause = com.elrelor.R.drawable.ic_pip_pause;
    public static final int ic_pip_play = com.elrelor.R.drawable.ic_pip_play;
    public static final int ic_pip_next = com.elrelor.R.drawable.ic_pip_next;
    public static final int ic_pip_next_disabled = com.elrelor.R.drawable.ic_pip_next_disabled;
    public static final int aspect_fit_parent = com.elrelor.R.drawable.aspect_fit_parent;
    public static final int aspect_fill_parent = com.elrelor.R.drawable.aspect_fill_parent;
    public static final int aspect_origin = com.elrelor.R.drawable.aspect_origin;
    public static final int aspect_16_9 = com.elrelor.R.drawable.aspect_16_9;
    public static final int aspect_4_3 = com.elrelor.R.drawable.aspect_4_3;
}
