package notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

/**
 * What a notification shows: its channel, texts, icons, importance and the intent a tap sends.
 */
public class NotificationInfo {
    public String channelId;
    public String channelName;
    public String title;
    public String content;
    public int smallIcon;
    public Bitmap largeIcon;
    /**
     * The channel's importance, as NotificationManager.IMPORTANCE_* (5 is the highest).
     */
    public int importance;
    public PendingIntent contentIntent;

    public static class Builder {
        public int importance = 3;
        public PendingIntent contentIntent;
        private final NotificationInfo info = new NotificationInfo();

        public Builder setChannel(String channelId, String channelName) {
            info.channelId = channelId;
            info.channelName = channelName;
            return this;
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public Builder setContent(String content) {
            info.content = content;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            info.smallIcon = smallIcon;
            return this;
        }

        public Builder setLargeIcon(Bitmap largeIcon) {
            info.largeIcon = largeIcon;
            return this;
        }

        public NotificationInfo build() {
            info.importance = importance;
            info.contentIntent = contentIntent;
            return info;
        }
    }
}
