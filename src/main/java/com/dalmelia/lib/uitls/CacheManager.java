package com.dalmelia.lib.uitls;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * A small persistent cache of texts and objects (stored as JSON), each optionally with a time to
 * live in seconds; an expired entry reads as missing.
 */
public final class CacheManager {
    private static final String PREFS = "cache_manager";
    private static final String EXPIRE_SUFFIX = "#expire";
    private static CacheManager sInstance;

    private final Gson gson = new Gson();

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return ThreadUtils.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        putStringWithTtl(key, value, 0);
    }

    /** The text, or null when it is missing or has expired. */
    public String getString(String key) {
        SharedPreferences prefs = prefs();
        long expire = prefs.getLong(key + EXPIRE_SUFFIX, 0);
        if (expire > 0 && System.currentTimeMillis() > expire) {
            prefs.edit().remove(key).remove(key + EXPIRE_SUFFIX).apply();
            return null;
        }
        return prefs.getString(key, null);
    }

    public void putObject(String key, Object value) {
        putObjectWithTtl(key, value, 0);
    }

    /** Keeps the object for ttlSeconds; 0 keeps it until it is replaced. */
    public void putObjectWithTtl(String key, Object value, long ttlSeconds) {
        putStringWithTtl(key, gson.toJson(value), ttlSeconds);
    }

    /** Keeps the text for ttlSeconds; 0 keeps it until it is replaced. */
    public void putString(String key, String value, long ttlSeconds) {
        putStringWithTtl(key, value, ttlSeconds);
    }

    private void putStringWithTtl(String key, String value, long ttlSeconds) {
        SharedPreferences.Editor editor = prefs().edit().putString(key, value);
        if (ttlSeconds > 0) {
            editor.putLong(key + EXPIRE_SUFFIX, System.currentTimeMillis() + ttlSeconds * 1000);
        } else {
            editor.remove(key + EXPIRE_SUFFIX);
        }
        editor.apply();
    }

    public Object getObject(String key, Type type) {
        String json = getString(key);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An object of a generic class, e.g. List.class with {TRadioInfo.class}. */
    public Object getObject(String key, Class<?> rawType, Class<?>[] typeArguments) {
        return getObject(key, TypeToken.getParameterized(rawType, typeArguments).getType());
    }
}
