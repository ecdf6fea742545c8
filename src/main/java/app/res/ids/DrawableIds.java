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
}
