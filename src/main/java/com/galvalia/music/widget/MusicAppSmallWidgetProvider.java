/*
 * Small widget variant: it supplies the small layout and shows track and artist together in one
 * title line through a format string. When nothing has been played, the base class sets the title
 * to the app name.
 */
package com.galvalia.music.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;

public class MusicAppSmallWidgetProvider extends AppWidgetBaseProvider {
    @Override
    protected int getLayoutId() {
        return WidgetLayoutIds.layoutSmall;
    }

    @Override
    protected void bindTrackViews(Context context, RemoteViews remoteViews) {
        MusicItemInfo musicItemInfo = MusicPlayHelper.getLastPlayed();
        if (musicItemInfo != null) {
            String text = context.getString(WidgetStringIds.titleArtistFormat, musicItemInfo.getTrack(), musicItemInfo.getArtist());
            remoteViews.setTextViewText(DialogButtonIds.titleText, text);
        }
    }
}
