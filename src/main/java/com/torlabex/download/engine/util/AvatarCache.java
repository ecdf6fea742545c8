package com.torlabex.download.engine.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlabex.whatsapp.sticker.base.Framework;

/** The last avatar URL seen for each photo-site account. */
public class AvatarCache {
    private static SharedPreferences prefs() {
        return Framework.getContext().getSharedPreferences("ins_avatar", Context.MODE_PRIVATE);
    }

    public static String getCachedAvatar(String userId) {
        return prefs().getString(String.valueOf(userId), null);
    }

    public static void saveAvatarUrl(String userId, String url) {
        prefs().edit().putString(String.valueOf(userId), url).apply();
    }
}
