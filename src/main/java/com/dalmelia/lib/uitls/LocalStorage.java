package com.dalmelia.lib.uitls;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlabex.whatsapp.sticker.base.Framework;

/**
 * A small key-value store in the app's private preferences, read by other processes of the app
 * through ExtraContentProvider.
 */
public final class LocalStorage {

    private static final LocalStorage INSTANCE = new LocalStorage();

    private LocalStorage() {
    }

    public static LocalStorage getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return Framework.getContext().getSharedPreferences("local_storage", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs().getString(key, null);
    }
}
