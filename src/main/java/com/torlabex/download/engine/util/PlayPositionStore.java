/*
 * Keeps per-item playback state in named SharedPreferences files: the resume position in "play",
 * intro and outro marks in "tv_intro_outro", and aspect ratio, speed, and player-failure or VLC
 * flags in their own files. Each value is keyed by one of three builders, so a read finds a value
 * only if it uses the same builder and flag as the write. Outro values are also kept in an
 * in-memory map so that repeated reads skip preferences. migrateOldPositions moves positions
 * stored under identify to the current key, and removeStalePositions deletes positions that match
 * no video row in the database.
 */
package com.torlabex.download.engine.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.util.CollectionUtils;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PlayPositionStore {
    /**
     * Maps outro keys to times. It is filled by getOutroTime and saveOutro, and an entry leaves
     * only through clearOutro.
     */
    private static Map introOutroCache = new HashMap();

    public synchronized static void migrateOldPositions(Context ctx) {
        // The flag is turned off before any work is done, so the migration runs at most once, even
        // if it returns early or fails later.
        if (!SharePreferenceManager.showGuide("key_position_transfer", true)) return;
        SharePreferenceManager.markGuide("key_position_transfer", false);

        // Loads the rows whose media_type is 0 and indexes them by identify, so each old key can
        // be matched to its item.
        List<MusicItemInfo> initialList = MusicDbHelper.getMusicItems(ctx, "media_type=0", null);
        if (CollectionUtils.isEmpty(initialList)) return;
        Map identifyMusicMap = new HashMap();
        for (MusicItemInfo entry : initialList) {
            identifyMusicMap.put(entry.getIdentify(), entry);
        }

        SharedPreferences prefs = SharePreferenceManager.getSharedPreferences(ctx, "play");
        Map<String, ?> storedPositions = prefs.getAll();
        if (storedPositions == null || storedPositions.size() == 0) return;

        // Only keys that match an item's identify are moved. Each is removed and then rewritten
        // through savePlayPosition, which may key it by file size instead and drops it if the
        // video is short or the position is near the end. Unmatched keys stay.
        for (String identify : storedPositions.keySet()) {
            int playPosition = prefs.getInt(identify, 0);
            MusicItemInfo entry = (MusicItemInfo) identifyMusicMap.get(identify);
            if (entry != null) {
                prefs.edit().remove(identify).commit();
                savePlayPosition(entry, playPosition);
            }
        }
        SLogger.d("transfer old play position data");
    }

    public static void clearPlayPosition(MusicItemInfo entry) {
        // Music entries never get a saved position, so there is nothing to clear.
        if (entry == null || entry.isMusic()) return;

        SharePreferenceManager.remove(Framework.getContext(), "play", entryPositionKey(entry, false));
    }

    public static void cleanupStalePositionsAsync(Context ctx) {
        // Runs in the background and swallows every exception, so the caller learns nothing about
        // the outcome.
        TaskExecutor.execute(() -> {
            try {
                removeStalePositions(ctx);
            } catch (Exception e) {
            }
        });
    }

    public static void clearIntro(Context ctx, MusicItemInfo entry) {
        // Intro times are never cached, so clearing preferences is enough here.
        SharePreferenceManager.remove(ctx, "tv_intro_outro", introKey(entry));
    }

    public static void clearOutro(Context ctx, MusicItemInfo entry) {
        String key = outroKey(entry);
        SharePreferenceManager.remove(ctx, "tv_intro_outro", key);
        // The cached copy must go as well, or getOutroTime would keep returning the removed value.
        introOutroCache.remove(key);
    }

    private static AspectRatio aspectRatioFromCode(int code) {
        // Codes 1 to 5 map to the five ratios. The -1 default used when nothing is stored, and any
        // other code, fall back to FIT_PARENT.
        switch (code) {
            case 1: return AspectRatio.AspectRatio_FIT_PARENT;
            case 2: return AspectRatio.AspectRatio_FILL_PARENT;
            case 3: return AspectRatio.AspectRatio_16_9;
            case 4: return AspectRatio.AspectRatio_4_3;
            case 5: return AspectRatio.AspectRatio_ORIGIN;
            default: return AspectRatio.AspectRatio_FIT_PARENT;
        }
    }

    private static int aspectRatioToCode(AspectRatio ratio) {
        if (ratio == AspectRatio.AspectRatio_FIT_PARENT) return 1;
        if (ratio == AspectRatio.AspectRatio_FILL_PARENT) return 2;
        if (ratio == AspectRatio.AspectRatio_16_9) return 3;
        if (ratio == AspectRatio.AspectRatio_4_3) return 4;
        if (ratio == AspectRatio.AspectRatio_ORIGIN) return 5;
        // An unlisted ratio is stored as -1 and so reads back as FIT_PARENT.
        return -1;
    }

    private static String introKey(MusicItemInfo entry) {
        // With no service from Framework.getTmdbService() or a zero tbId, the key is the bare
        // media unique id with no prefix. Otherwise tbId 42 gives "intro_42".
        if (Framework.getTmdbService() == null || entry.tbId == 0) {
            return entry.getMediaUniqueId();
        }
        return "intro_" + entry.tbId;
    }

    /**
     * Keys are chosen in this order: "tb_id_<tbId>" only when forExternalAudio is true and tbId is
     * positive, then the size as a decimal string when it is non-zero, then identify. A null entry
     * gives "". Position, ExoPlayer-failure and VLC values pass false, while aspect and speed pass
     * true.
     */
    private static String entryPositionKey(MusicItemInfo entry, boolean forExternalAudio) {
        if (entry == null) return "";
        if (forExternalAudio && entry.tbId > 0) return "tb_id_" + entry.tbId;
        if (entry.size != 0) return entry.size + "";
        return entry.getIdentify();
    }

    private static String outroKey(MusicItemInfo entry) {
        // Same rule as introKey, but "outro_" is always prepended: "outro_42", or "outro_"
        // followed by the unique id.
        if (Framework.getTmdbService() == null || entry.tbId == 0) {
            return "outro_" + entry.getMediaUniqueId();
        }
        return "outro_" + entry.tbId;
    }

    private static void removeStalePositions(Context ctx) {
        List<MusicItemInfo> initialList = MusicDbHelper.getMusicItems(ctx, "media_type=0", null);
        // With no video rows the method returns before deleting anything, so an empty database
        // never wipes the saved positions.
        if (CollectionUtils.isEmpty(initialList)) return;

        Set validKeys = new HashSet();
        for (MusicItemInfo entry : initialList) {
            // Keys are built exactly as savePlayPosition builds them, so positions of items still
            // in the database survive.
            validKeys.add(entryPositionKey(entry, false));
        }

        SharedPreferences prefs = SharePreferenceManager.getSharedPreferences(ctx, "play");
        Map<String, ?> storedPositions = prefs.getAll();
        if (storedPositions == null || storedPositions.size() == 0) return;

        for (String identify : storedPositions.keySet()) {
            // Any other key is deleted, including one keyed by identify for an item that now
            // resolves to its size.
            if (!validKeys.contains(identify)) {
                prefs.edit().remove(identify).commit();
                SLogger.d("remove old play position info, key: " + identify);
            }
        }
    }

    public static int getIntroTime(Context ctx, MusicItemInfo entry) {
        // A value of 0 means no intro was marked.
        return SharePreferenceManager.getInt(ctx, "tv_intro_outro", introKey(entry), 0);
    }

    public static AspectRatio getAspectRatio(MusicItemInfo entry) {
        // If nothing is stored, -1 comes back and aspectRatioFromCode turns it into FIT_PARENT.
        int code = SharePreferenceManager.getInt(Framework.getContext(), "aspect", entryPositionKey(entry, true), -1);
        return aspectRatioFromCode(code);
    }

    public static int getResumePosition(MusicItemInfo entry) {
        // With intro 30000 ms, saved 0 → 30000. With duration 3,600,000 and saved 3,570,000 →
        // 30000. With saved 600,000 → max(600000, 30000) = 600000.
        if (entry == null || entry.isMusic()) return 0;

        int introTime = getIntroTime(Framework.getContext(), entry);
        int savedPosition = SharePreferenceManager.getInt(Framework.getContext(), "play", entryPositionKey(entry, false), 0);

        if (savedPosition == 0) {
            return introTime;
        }

        // A saved position within a minute of the end starts over from the intro
        long totalDuration = entry.getDurationOfMilliseconds();
        if (totalDuration > 0 && Math.abs(totalDuration - savedPosition) < 60 * 1000) {
            return introTime;
        }

        return Math.max(savedPosition, introTime);
    }

    public static int getOutroTime(Context ctx, MusicItemInfo entry) {
        String key = outroKey(entry);
        // Only the first read for a key hits preferences. Later reads, including a stored 0, come
        // from the map.
        if (introOutroCache.containsKey(key)) {
            return (int) introOutroCache.get(key);
        }
        int value = SharePreferenceManager.getInt(ctx, "tv_intro_outro", key, 0);
        introOutroCache.put(key, value);
        return value;
    }

    public static float getPlaySpeed(MusicItemInfo entry) {
        // Defaults to 1.0 when no speed has been saved for the item.
        return SharePreferenceManager.getFloat(Framework.getContext(), "play_speed", entryPositionKey(entry, true), 1.0f);
    }

    public static boolean isExoPlayFailed(MusicItemInfo entry) {
        return SharePreferenceManager.getBoolean(Framework.getContext(), "exo_play_failed", entryPositionKey(entry, false), false);
    }

    public static boolean isVlcPlayer(MusicItemInfo entry) {
        return SharePreferenceManager.getBoolean(Framework.getContext(), "player_vlc", entryPositionKey(entry, false), false);
    }

    public static void saveIntro(Context ctx, MusicItemInfo entry) {
        // Takes whatever position the shared player reports at call time, so the entry should be
        // the item that is playing.
        int time = MediaPlayer.getInstance().getCurrentPosition();
        SharePreferenceManager.putInt(ctx, "tv_intro_outro", introKey(entry), time);
    }

    public static void saveAspectRatio(MusicItemInfo entry, AspectRatio ratio) {
        SharePreferenceManager.putInt(Framework.getContext(), "aspect", entryPositionKey(entry, true), aspectRatioToCode(ratio));
    }

    public static void savePlayPosition(MusicItemInfo entry, int value) {
        if (entry == null || entry.isMusic()) return;

        // Only videos of at least five minutes, and not within two minutes of the end
        long duration = entry.getDurationOfMilliseconds();
        // Example: for a 10-minute video (600000 ms), a value of 500000 is 100000 ms from the end,
        // which is under 120000, so it is not saved.
        if (duration < 5 * 60 * 1000) return;
        if (Math.abs(duration - value) < 2 * 60 * 1000) return;

        SharePreferenceManager.putInt(Framework.getContext(), "play", entryPositionKey(entry, false), value);
    }

    public static void saveOutro(Context ctx, MusicItemInfo entry) {
        int value = MediaPlayer.getInstance().getCurrentPosition();
        SharePreferenceManager.putInt(ctx, "tv_intro_outro", outroKey(entry), value);
        // Keeps the cache in step with preferences so getOutroTime returns the new value.
        introOutroCache.put(outroKey(entry), value);
    }

    public static void savePlaySpeed(MusicItemInfo entry, float speed) {
        SharePreferenceManager.putFloat(Framework.getContext(), "play_speed", entryPositionKey(entry, true), speed);
    }

    public static void markExoPlayFailed(MusicItemInfo entry) {
        SharePreferenceManager.putBoolean(Framework.getContext(), "exo_play_failed", entryPositionKey(entry, false), true);
    }

    public static void setVlcPlayer(MusicItemInfo entry, boolean useVlc) {
        if (useVlc) {
            SharePreferenceManager.putBoolean(Framework.getContext(), "player_vlc", entryPositionKey(entry, false), true);
        } else {
            // Removing the key, rather than writing false, lets isVlcPlayer fall back to its false
            // default.
            SharePreferenceManager.remove(Framework.getContext(), "player_vlc", entryPositionKey(entry, false));
        }
    }
}
