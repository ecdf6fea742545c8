/*
 * Tracks total play time for music and video as two longs in PreferenceStore. onPlay opens a span
 * by storing a start timestamp in one static field. The next onPlay, pause, stop or completion
 * closes it and adds the elapsed time to the music total (media type 2) or the video total (any
 * other type). Nothing is recorded unless registerPlayListener has been called in the main
 * process.
 */
package com.torlabex.download.engine.util;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import player.PlaybackListenerAdapter;
import prefs.PreferenceStore;

public abstract class PlayTimeRecorder {
    /**
     * Zero means no span is open. Every flush resets it to zero, so a second flush for the same
     * span adds nothing.
     */
    private static long playStartTime;

    // Adds the time since playback started to the stored total; spans under 100 ms are ignored
    private synchronized static void accumulatePlayTime(MusicItemInfo entry) {
        if (entry == null) return;
        if (playStartTime == 0) return;

        long now = System.currentTimeMillis();
        if (now - playStartTime < 100) {
            playStartTime = 0;
            return;
        }

        SLogger.d("update playing time, value: " + (System.currentTimeMillis() - playStartTime));
        // The timestamp is read again here, and Math.abs makes a negative span, such as one from a
        // clock set back, count as positive.
        addPlayTime(entry.mediaType, Math.abs(System.currentTimeMillis() - playStartTime));
        // Spans under 100 ms are closed above without being added to the total.
        playStartTime = 0;
    }

    public static int getPlayedCount(int mediaType) {
        return MusicDbHelper.sumPlayCount(Framework.getContext(), mediaType);
    }

    public static int getPlayMinutes(int mediaType) {
        // Any partial minute rounds up: 61000 ms gives 2 and 0 gives 0.
        return (int) roundUpMinutes(getPlayTimeMillis(mediaType));
    }

    public static long getPlayTimeMillis(int mediaType) {
        // media type 2 is music, everything else counts as video
        String key = mediaType == 2 ? "key_music_play_time" : "key_video_play_time";
        return PreferenceStore.getLong(key, 0);
    }

    public static void addPlayTime(int mediaType, long time) {
        if (time == 0) return;
        // A read-then-write of the running total for that media type.
        savePlayTime(mediaType, getPlayTimeMillis(mediaType) + time);
    }

    public static void registerPlayListener() {
        // Outside the main process no listener is added, so play there is never counted.
        if (!ThreadUtils.isMainProcess(Framework.getContext())) return;

        MediaPlayer.getInstance().addPlayerListener(new PlaybackListenerAdapter() {
            // Remembers the entry from the last onPlay, so that a switch straight to a new item
            // charges the old item's media type.
            private MusicItemInfo playingEntry;

            @Override
            public void onPlay(MusicItemInfo entry) {
                // The open span is charged to the media type of the entry that was playing. The
                // flush must come before the new start time is set.
                flushPlayTime(playingEntry);
                playingEntry = entry;
                playStartTime = System.currentTimeMillis();
            }

            @Override
            public void onPause(MusicItemInfo entry) {
                // Pause, stop and completion charge the span to the entry the player passes in,
                // not to playingEntry.
                flushPlayTime(entry);
            }

            @Override
            public void onStop(MusicItemInfo entry) {
                flushPlayTime(entry);
            }

            @Override
            public void onPlayCompleted(MusicItemInfo entry, boolean completed) {
                flushPlayTime(entry);
            }
        });
    }

    private static long roundUpMinutes(long durationOfMillis) {
        long minutes = durationOfMillis / (60 * 1000);
        // Example: 125000 ms is 2 whole minutes with 5000 ms left over, so the result is 3.
        return durationOfMillis % (60 * 1000) > 0 ? minutes + 1 : minutes;
    }

    public static void savePlayTime(int mediaType, long value) {
        String key = mediaType == 2 ? "key_music_play_time" : "key_video_play_time";
        // Overwrites the total, using the same music-or-video key rule as getPlayTimeMillis.
        PreferenceStore.putLong(key, value);
    }

    static void flushPlayTime(MusicItemInfo entry) {
        accumulatePlayTime(entry);
    }
}
