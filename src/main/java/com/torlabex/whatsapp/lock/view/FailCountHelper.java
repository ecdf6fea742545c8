/*
 * Keeps the unlock failure count in preferences and turns it into a lockout check and a countdown
 * length; UnlockView raises the same key, and a correct entry resets it to zero.
 */
package com.torlabex.whatsapp.lock.view;

import android.content.Context;

import prefs.PreferenceStore;

abstract class FailCountHelper {
    private static final String KEY_FAIL_COUNT = "key_fail_count";

    public static long getCountDownDuration(Context context) {
        // The third failure gives 30000 ms; any other count gives count times 20 s, so four
        // failures give 80000 ms.
        return PreferenceStore.getInt(KEY_FAIL_COUNT, 0) == 3 ? 30 * 1000 : PreferenceStore.getInt(KEY_FAIL_COUNT, 0) * 20 * 1000;
    }

    public static void resetFailCount(Context context) {
        PreferenceStore.putInt(KEY_FAIL_COUNT, 0);
    }

    public static boolean isFailLimitReached(Context context) {
        return PreferenceStore.getInt(KEY_FAIL_COUNT, 0) >= 3;
    }
}
