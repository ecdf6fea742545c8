package com.torlabex.download.engine.util;

import android.content.Context;
import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The state of the video site's ids and player: ids that failed to play, whether the site's own
 * player may be used, and whether playback goes on once its screen is left.
 */
public class YoutubeIdHelper {
    private static final Pattern VIDEO_ID = Pattern.compile("[\\w-]{11}");
    private static final Set<String> failedIds = Collections.synchronizedSet(new HashSet<>());
    private static volatile boolean enabled = true;
    private static volatile boolean keepPlaying;
    private static volatile boolean pending;

    /**
     * A well-formed id that has not failed to play.
     */
    public static boolean isValid(String videoId) {
        return !TextUtils.isEmpty(videoId) && VIDEO_ID.matcher(videoId).matches() && !failedIds.contains(videoId);
    }

    /**
     * Drops the id after its playback failed, so it is resolved again next time.
     */
    public static void clear(String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            failedIds.add(videoId);
        }
    }

    /**
     * Starts a new search session: earlier failures and the pending share are forgotten.
     */
    public static void init() {
        failedIds.clear();
        pending = false;
    }

    public static void resetPending() {
        pending = false;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Whether the video keeps playing after its screen goes away.
     */
    public static void setKeepPlaying(boolean keep) {
        keepPlaying = keep;
    }

    /**
     * Whether downloads of the site may be saved to the phone's gallery.
     */
    public static boolean isSaveSupported(Context context) {
        return Framework.getConfig().supportYTSave2Phone();
    }
}
