/*
 * Builds and posts one lyric notification for music played by other apps, under a fixed ID so each
 * post replaces the previous one. updateNotification checks metadata, permission and config, then
 * calls buildMetadataNotification. That picks a title and subtitle and hands them to
 * buildNotification, which sets up the custom view, toggle button, artwork, channel and tap
 * target. When artwork is missing, buildNotification schedules a delayed repost through
 * postNotificationIfNeeded, which calls updateNotification again. lastUpdateTimes limits how long
 * that retry loop runs for each title.
 */
package app.lyrics.desktop;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.galvalia.music.base.lyrics.ui.DesktopLyricActivity;
import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import config.MusixmatchConfig;

public abstract class LyricNotificationHelper {
    /**
     * Serves as the notification ID, the channel ID text and the request code of both pending
     * intents, so every post replaces the one before.
     */
    private static final int NOTIFICATION_ID = 100001;
    /**
     * Maps a title to the time of its first artwork retry. Entries are only ever added here.
     */
    private static Map<String, Long> lastUpdateTimes = new HashMap<>();

    public static void cancelNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }

    private static Notification buildNotification(Context context, String title, String subTitle) {
        // Night mode picks the dark layout and the dark "off" switch icon. The "on" icon is the
        // same in both themes.
        boolean isNightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        int layoutId = isNightMode ? LayoutIds.lyricNotificationDark : LayoutIds.lyricNotification;
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
        view.setTextViewText(ViewIds.lyricTitle, title);
        view.setTextViewText(ViewIds.lyricSubtitle, subTitle);

        int playImageResId = isNightMode ? DrawableIds.lyricSwitchOffDark : DrawableIds.lyricSwitchOff;
        playImageResId = MusixmatchConfig.isEnabled(context) ? DrawableIds.lyricSwitchOn : playImageResId;
        int switchImageId = ViewIds.lyricSwitch;
        view.setImageViewResource(switchImageId, playImageResId);

        Bitmap artwork = MediaMetadataMonitor.getInstance().getArtwork();
        if (artwork != null) {
            view.setImageViewBitmap(ViewIds.lyricArtwork, artwork);
        } else {
            view.setImageViewResource(ViewIds.lyricArtwork, DrawableIds.defaultArtwork);
        }

        // Missing artwork schedules a rebuild one second later. If the artwork is still missing
        // then, the rebuild schedules another, so the chain continues until artwork appears or
        // postNotificationIfNeeded stops it.
        if (artwork == null) {
            ThreadUtils.postDelayed(() -> postNotificationIfNeeded(title, context), 1000L);
        }

        Intent intent = new Intent();
        // Tapping the switch sends this broadcast, limited to this app's own package.
        intent.setAction("com.okseret.action.toggle.lyric");
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE);
        view.setOnClickPendingIntent(switchImageId, pendingIntent);

        String channelId = String.valueOf(NOTIFICATION_ID);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        // The channel is created only when it is absent, so the badge, light, vibration and sound
        // settings apply only at creation.
        if (channel == null) {
            channel = new NotificationChannel(channelId, Framework.getContext().getString(StringIds.lyricChannelName), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            SLogger.d("create notification channel, channel: " + channelId + ", showBadge: " + channel.canShowBadge());
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(DrawableIds.notificationSmallIcon)
                .setCustomContentView(view)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Can be null, in which case the notification gets no tap target.
        PendingIntent contentIntent = createContentIntent(context);
        builder.setContentIntent(contentIntent);

        return builder.build();
    }

    private static Notification buildMetadataNotification(Metadata metadata) {
        if (metadata == null) {
            return null;
        }
        return buildTrackNotification(metadata.track, metadata.artist);
    }

    private static Notification buildTrackNotification(String track, String artist) {
        String subtitle = Framework.getContext().getString(StringIds.lyricNotificationSubtitle);
        // A lyric that is supported and not ignored gets the "matched" subtitle instead of the
        // default one.
        if (isLyricMatched()) {
            subtitle = Framework.getContext().getString(StringIds.lyricMatchedSubtitle);
        }

        String title = Framework.getContext().getString(StringIds.trackArtistFormat, track, artist);
        // When both track and artist are empty, the channel name is used as the title instead of
        // the formatted pair.
        if (TextUtils.isEmpty(track) && TextUtils.isEmpty(artist)) {
            title = Framework.getContext().getString(StringIds.lyricChannelName);
        }
        return buildNotification(Framework.getContext(), truncateTitle(title), subtitle);
    }

    private static PendingIntent createContentIntent(Context context) {
        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        // Returns null when there is no metadata or the player name is empty.
        if (metadata == null || TextUtils.isEmpty(metadata.player)) {
            return null;
        }

        Intent intent = new Intent(context, DesktopLyricActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // For this app's own playback, the lyric activity is replaced by an implicit intent for
        // the main action, restricted to this package.
        if (metadata.isSelfPlay()) {
            intent = new Intent();
            intent.setAction(BaseConstants.getMainAction());
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(Framework.getContext().getPackageName());
        }

        return PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private static boolean isLyricMatched() {
        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        if (metadata == null) {
            return false;
        }

        return LyricHelper.isSupported(metadata) && !LyricHelper.isIgnored(metadata);
    }

    private static void postNotificationIfNeeded(String title, Context context) {
        // Example: a retry first runs at t=1000 ms and records that time. Retries at 2000, 3000
        // and 4000 ms are within 3000 ms, so they repost. At 5000 ms the gap is 4000 ms, so the
        // chain stops. A title seen long ago stops at once.
        Long lastMillis = lastUpdateTimes.get(title);
        if (lastMillis == null) {
            lastUpdateTimes.put(title, System.currentTimeMillis());
        }

        if (lastMillis != null && System.currentTimeMillis() - lastMillis > 3000) {
            return;
        }
        updateNotification(context);
    }

    private static String truncateTitle(String title) {
        // Titles shorter than 20 characters are kept as is. Example: "Some Song - Some Artist
        // Name" has 28 characters and no "(", so it is cut at " - " to "Some Song".
        int realTitleLength = title.length();
        if (realTitleLength < 20) {
            return title;
        }

        int realEndIndex = title.indexOf("(");
        // Cutting at "(" returns at once, so the result can still exceed 20 characters. A "(" at
        // index 0 is not cut at.
        if (realEndIndex > 0) {
            return title.substring(0, realEndIndex);
        }

        realEndIndex = title.indexOf(" - ");
        if (realEndIndex > 0) {
            title = title.substring(0, realEndIndex);
        }

        if (title.length() > 20) {
            title = title.substring(0, 20);
        }
        return title;
    }

    public static void updateNotification(Context context) {
        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        if (metadata == null) {
            return;
        }

        // This app's own playback never gets this notification.
        if (metadata.isSelfPlay()) {
            return;
        }

        // Without POST_NOTIFICATIONS granted, nothing is posted, and the artwork retry chain also
        // ends here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        boolean enabled = MusicUtils.isAllowed(context);
        if (!enabled) {
            return;
        }

        enabled = MusixmatchConfig.isAvailable(context);
        if (!enabled) {
            return;
        }

        Notification notification = buildMetadataNotification(metadata);
        if (notification != null) {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
        }
    }
}
