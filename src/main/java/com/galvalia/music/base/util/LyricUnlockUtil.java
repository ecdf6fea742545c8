/*
 * Decides whether lyrics are free to view: they are free when ads are off globally or the reward
 * ad unit is disabled, and otherwise only on the calendar day last stored by markLyricUnlocked.
 */
package com.galvalia.music.base.util;

import android.content.Context;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.SharePreferenceManager;

import java.time.LocalDate;

public abstract class LyricUnlockUtil {
    private static final String KEY_UNLOCK_DATE = "key_lyric_unlock_date";

    private static String getToday() {
        return LocalDate.now().toString();
    }

    public static boolean isLyricFree(Context context) {
        if (!Framework.getConfig().isAdEnabled()) {
            return true;
        }
        if (!AdUtil.isAdEnabled(AdConstants.AdUnit.MUSIC_CORE_REWARD)) {
            return true;
        }
        // A missing preference reads as the empty default, which never equals a formatted date, so
        // the check fails until an unlock has been stored.
        String unlockDate = SharePreferenceManager.getString(context, "admob", KEY_UNLOCK_DATE, "");
        // Compares ISO-8601 date strings taken in the system default time zone, so an unlock
        // lapses at local midnight.
        return getToday().equals(unlockDate);
    }

    public static void markLyricUnlocked(Context context) {
        SharePreferenceManager.putString(context, "admob", KEY_UNLOCK_DATE, getToday());
    }
}
