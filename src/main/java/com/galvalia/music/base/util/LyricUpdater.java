/*
 * Saves a lyric for a track and artist through LyricHelper and shows a toast. Half a second later
 * it broadcasts the lyric and its metadata to receivers inside this app.
 */
package com.galvalia.music.base.util;

import android.content.Context;
import android.content.Intent;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.resources.StringIds;
import toast.ToastUtils;

/**
 * 歌词更新工具类，负责持久化歌词与广播通知。
 */
public abstract class LyricUpdater {
    private static void saveLyricAndNotify(Lyric lyric, Metadata metadata) {
        LyricHelper.putLyric(metadata.track, metadata.artist, lyric);
        ToastUtils.makeText(Framework.getContext(), StringIds.lyricSaved).show();
    }

    private static void postLyricUpdatedBroadcast(Context context, Lyric lyric, Metadata metadata) {
        sendLyricUpdatedBroadcast(context, lyric, metadata);
    }

    private static void sendLyricUpdatedBroadcast(Context context, Lyric lyric, Metadata metadata) {
        Intent msg = new Intent();
        msg.setAction("com.torlabex.action.lyric.updated");
        msg.putExtra("metadata", metadata);
        msg.putExtra("lyric", lyric);
        // Limiting the broadcast to this package keeps receivers in other apps from getting the
        // lyric.
        msg.setPackage(context.getPackageName());
        context.sendBroadcast(msg);
    }

    public static void updateLyric(Context context, Lyric lyric, Metadata metadata) {
        saveLyricAndNotify(lyric, metadata);
        // The save runs on the calling thread. The broadcast is posted 500 ms later through
        // ThreadUtils, so it goes out only after putLyric has returned.
        ThreadUtils.postDelayed(() -> postLyricUpdatedBroadcast(context, lyric, metadata), 500L);
    }
}
