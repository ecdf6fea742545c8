/*
 * Receives clicks from the widget buttons and turns them into player, library or skin actions. The
 * action name arrives in the "action" extra rather than as the intent's action. Like, skin,
 * repeat-mode and lyrics actions are handled here by prefix match. Anything else has its "_inner"
 * suffix removed and is forwarded to the player. Like, skin and repeat-mode changes then broadcast
 * a widget-update action so the widgets redraw with the new state.
 */
package com.galvalia.music.widget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galvalia.music.base.lyrics.ui.LyricToggleReceiver;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.YTMusicLibrary;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.dalmelia.lib.logger.SLogger;

import toast.ToastUtils;

public class MusicWidgetReceiver extends BroadcastReceiver {

    private void sendWidgetUpdate(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.galvalia.appwidget.action.APPWIDGET_UPDATE");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void toggleLike(Context context) {
        MusicItemInfo musicItemInfo = MusicPlayHelper.getLastPlayed();
        // Does nothing when there is no last-played item.
        if (musicItemInfo == null) {
            return;
        }

        boolean musicSaved = YTMusicLibrary.isMusicSaved(context, musicItemInfo);
        AlbumArtistDao.setMusicSaved(context, musicItemInfo, !musicSaved);
        sendWidgetUpdate(context);
    }

    private void toggleLyrics(Context context) {

        // The lyrics toggle is delegated through an explicit broadcast to LyricToggleReceiver. The
        // toast only hints that playback is needed; it does not stop the toggle.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, LyricToggleReceiver.class));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        MediaPlayer mediaPlayer = MediaPlayer.getInstance();
        if (!mediaPlayer.isPlaying()) {
            ToastUtils.makeText(context, WidgetStringIds.lyricsPlayHint).show();
        }
    }

    private void playWithAction(Context context, String action) {
        MediaPlayer.sendAction(context, action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        SLogger.d("receive widget action, action: " + action);
        // An intent with a missing or empty extra is ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.startsWith("com.torlabex.action.music.like.toggle")) {
            // 喜欢
            toggleLike(context);
        } else if (action.startsWith("com.torlabex.action.music.change.skin")) {
            // 更换背景
            AppWidgetUtil.cycleBackgroundIndex();
        } else if (action.startsWith("com.torlabex.action.music.change.repeat.mode")) {
            // 更换播放模式
            PlayQueueManager.getInstance().switchRepeatMode();
            AppWidgetUtil.sendWidgetUpdate(context);
        } else if (action.startsWith("com.torlabex.action.music.lyrics.toggle")) {
            // 显示、隐藏歌词
            toggleLyrics(context);
        } else {
            // Removes the suffix added by createActionIntent, turning each playback action back
            // into the plain action name the player expects.
            action = action.replace("_inner", "");
            playWithAction(context, action);
        }
    }
}
