package com.dalmelia.lib.uitls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in named preference files, plus two app-wide groups: guide flags (whether a tip is
 * still to be shown) and anchors (times of the last run of periodic jobs).
 */
public final class SharePreferenceManager {
    private static final String FILE_GUIDE = "guide";
    private static final String FILE_ANCHOR = "anchor";

    private SharePreferenceManager() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The guide flag; defaultValue until markGuide sets it. */
    public static boolean showGuide(String key, boolean defaultValue) {
        return getBoolean(ThreadUtils.getContext(), FILE_GUIDE, key, defaultValue);
    }

    public static void markGuide(String key, boolean value) {
        putBoolean(ThreadUtils.getContext(), FILE_GUIDE, key, value);
    }

    /** The saved time for the key, 0 when never saved. */
    public static long getAnchor(String key) {
        return getLong(ThreadUtils.getContext(), FILE_ANCHOR, key, 0);
    }

    public static void saveAnchor(String key, long time) {
        putLong(ThreadUtils.getContext(), FILE_ANCHOR, key, time);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return getSharedPreferences(context, name).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        getSharedPreferences(context, name).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        return getSharedPreferences(context, name).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        getSharedPreferences(context, name).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        return getSharedPreferences(context, name).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String name, String key, long value) {
        getSharedPreferences(context, name).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String name, String key, float defaultValue) {
        return getSharedPreferences(context, name).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String name, String key, float value) {
        getSharedPreferences(context, name).edit().putFloat(key, value).apply();
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        return getSharedPreferences(context, name).getString(key, defaultValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        getSharedPreferences(context, name).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String name, String key) {
        getSharedPreferences(context, name).edit().remove(key).apply();
    }

    public static void clear(Context context, String name) {
        getSharedPreferences(context, name).edit().clear().apply();
    }
}
