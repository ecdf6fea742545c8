package app.res.ids;

import com.elrelor.R;

public final class LayoutIds2 {
    private LayoutIds2() {
    }
    public static final int dialog_activity_exit = R.layout.dialog_activity_exit;
    public static final int dialog_close_only = R.layout.dialog_close_only;
    public static final int dialog_exit_confirm = R.layout.dialog_exit_confirm;
    public static final int dialog_format_picker = R.layout.dialog_format_picker;
    public static final int dialog_pro_banner = R.layout.dialog_pro_banner;
    public static final int dialog_quality_picker = R.layout.dialog_quality_picker;
    public static final int dialog_rating = R.layout.dialog_rating;
    public static final int dialog_reward_ad = R.layout.dialog_reward_ad;
    public static final int dialog_robot_repair = R.layout.dialog_robot_repair;
    public static final int dialog_yt_play_guide = R.layout.dialog_yt_play_guide;
}
