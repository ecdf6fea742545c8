package resources;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class Strings {
    private Strings() {
    }

    public static final int appName = R.string.app_name;
    public static final int notificationChannelName = R.string.notification_channel_name;
    public static final int promotionContent = R.string.promotion_content;
    public static final int promotionTitle = R.string.promotion_title;
    public static final int station_saved = R.string.station_saved;
    public static final int update = R.string.update;
}
