package resources;

import com.elrelor.R;

public final class Strings {
    private Strings() {
    }
    public static final int appName = R.string.app_name;
    public static final int notificationChannelName = R.string.notification_channel_name;
    public static final int promotionContent = R.string.promotion_content;
    public static final int promotionTitle = R.string.promotion_title;
}
