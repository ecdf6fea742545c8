/*
 * Large widget variant. It keeps the small provider's behaviour but uses the large layout and
 * binds more track views: elapsed and total time, app name, title, artist and a like button. The
 * time text is rebuilt in bindTrackViews for full redraws, and again in onBindExtraViews, which
 * the base provider calls on each one-second progress tick.
 */
package com.galvalia.music.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.YTMusicLibrary;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;

// 大尺寸组件
public class MusicAppLargeWidgetProvider extends MusicAppSmallWidgetProvider {

    private void updateTimeText(Context context, RemoteViews remoteViews) {
        int duration = MediaPlayer.getInstance().getDuration();
        int currentPosition = MediaPlayer.getInstance().getCurrentPosition();
        // Positions are treated as milliseconds and divided by 1000, which truncates the fraction;
        // for example, 125400 becomes 125 seconds before formatting.
        String timeText = context.getString(WidgetStringIds.timeProgressFormat, TimeFormatter.format(currentPosition / 1000), TimeFormatter.format(duration / 1000));
        remoteViews.setTextViewText(DialogButtonIds.timeText, timeText);
    }

    @Override
    protected int getLayoutId() {
        return WidgetLayoutIds.layoutLarge;
    }

    @Override
    protected void onBindExtraViews(Context context, RemoteViews remoteViews) {
        updateTimeText(context, remoteViews);
    }

    @Override
    protected void bindTrackViews(Context context, RemoteViews remoteViews) {
        updateTimeText(context, remoteViews);

        remoteViews.setTextViewText(DialogButtonIds.appNameText, ThreadUtils.getAppName(context));
        MusicItemInfo musicItemInfo = MusicPlayHelper.getLastPlayed();
        // Title and artist are left as they were when nothing has been played.
        if (musicItemInfo != null) {
            remoteViews.setTextViewText(DialogButtonIds.titleText, musicItemInfo.getTrack());
            remoteViews.setTextViewText(DialogButtonIds.artistText, musicItemInfo.getArtist());
        }
        boolean musicSaved = YTMusicLibrary.isMusicSaved(context, musicItemInfo);

        int likeRes = musicSaved ? DialogDrawables.likedIcon : DialogDrawables.unlikedIcon;
        remoteViews.setImageViewResource(DialogButtonIds.likeButton, likeRes);
        // The like click goes out as a base-class broadcast intent. MusicWidgetReceiver then flips
        // the saved state and requests a redraw.
        remoteViews.setOnClickPendingIntent(DialogButtonIds.likeButton, createActionIntent(context, "com.torlabex.action.music.like.toggle"));
    }
}
