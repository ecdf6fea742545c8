package com.dalmelia.lib.uitls;

import android.content.Context;

import prefs.PreferenceStore;

/**
 * Whether this user was verified as a regular user (the flag the app's server check stores).
 */
public class UserCheckUtils {
    public static final String KEY_VERIFIED = "key_user_verified";

    public static boolean isVerified(Context context) {
        return PreferenceStore.getBoolean(KEY_VERIFIED, false);
    }
}
