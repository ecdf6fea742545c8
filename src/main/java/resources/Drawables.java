package resources;

import com.elrelor.R;

public final class Drawables {
    private Drawables() {
    }
    public static final int notificationIcon = R.drawable.notification_icon;
}
