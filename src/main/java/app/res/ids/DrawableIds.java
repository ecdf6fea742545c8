package app.res.ids;

import com.elrelor.R;

public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int placeholder = R.drawable.placeholder;
}
