package resources;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class Drawables {
    private Drawables() {
    }

    public static final int artist_placeholder = R.drawable.artist_placeholder;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int coverPlaceholder = R.drawable.cover_placeholder;
}
