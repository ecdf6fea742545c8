package com.torlabex.download.engine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

/**
 * Carries out the player actions that the notification, the widgets, the desktop lyrics and the
 * sleep timer send (MediaPlayer.createActionIntent); the action is in the "action" extra.
 */
public class MediaPlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        if (action == null) {
            return;
        }
        MediaPlayer player = MediaPlayer.getInstance();
        switch (action) {
            case "com.torlabex.action.music.next.receive":
                player.skipToNext();
                break;
            case "com.torlabex.action.music.previous.receive":
                player.skipToPrevious();
                break;
            case "com.torlabex.action.music.toggle.receive":
                player.togglePlayPause();
                break;
            case "com.torlabex.action.music.stop.receive":
                player.stopAndClear();
                break;
            case "com.torlabex.action.music.seek.receive":
                player.seekTo((int) intent.getLongExtra("position", 0));
                break;
            case "com.torlabex.action.music.like.toggle": {
                MusicItemInfo item = player.getCurrentItem();
                if (item != null) {
                    AlbumArtistDao.setMusicSaved(context, item, !AlbumArtistDao.isMusicSaved(context, item));
                }
                break;
            }
            default:
                break;
        }
    }
}
