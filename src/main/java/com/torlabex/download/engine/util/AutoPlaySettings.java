package com.torlabex.download.engine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.torlabex.whatsapp.sticker.base.Framework;

import prefs.PreferenceStore;

/**
 * The player's and the downloader's settings: auto-play, default mode and resolution, double-tap
 * seek, volume, qualities and formats, download counts, speed limit and Wi-Fi only.
 */
public class AutoPlaySettings {
    private static final String PREF_NAME = "auto_play_settings";

    private static SharedPreferences prefs() {
        return Framework.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Whether the next video plays by itself when one ends.
     */
    public static boolean isAutoPlayEnabled() {
        return getBoolean("auto_play", true);
    }

    public static void setAutoPlayEnabled(boolean enabled) {
        putBoolean("auto_play", enabled);
    }

    /**
     * Whether a new item opens as video (else as music).
     */
    public static boolean isVideoDefault() {
        return getBoolean("video_default", true);
    }

    /**
     * The resolution name that downloads and plays use when none was chosen.
     */
    public static String getDefaultResolution() {
        return prefs().getString("default_resolution", "720p");
    }

    public static int getDoubleTapSeekSeconds() {
        return getInt("double_tap_seek_seconds", 10);
    }

    /**
     * The speed, as a multiple, while a long press fast-forwards.
     */
    public static int getFastForwardSpeed() {
        return getInt("fast_forward_speed", 2);
    }

    public static int getVolume() {
        return getInt("volume", 100);
    }

    public static void setVolume(int volume) {
        putInt("volume", volume);
    }

    public static int getAudioQuality() {
        return getInt("audio_quality", 128);
    }

    public static void setAudioQuality(int value) {
        putInt("audio_quality", value);
    }

    /**
     * One of the quality list's values that audio quality also takes; its middle one by default.
     */
    public static int getVideoQuality() {
        return getInt("video_quality", 160);
    }

    public static void setVideoQuality(int value) {
        putInt("video_quality", value);
    }

    /**
     * How many downloads run at the same time (the settings' concurrent-downloads picker).
     */
    public static int getQualityValue() {
        return getInt("concurrent_count", 1);
    }

    public static void setQualityValue(int value) {
        putInt("concurrent_count", value);
    }

    /**
     * The settings' maximum-downloads picker: the same count as getMaxCount.
     */
    public static int getFormatValue() {
        return getMaxCount();
    }

    public static void setFormatValue(int value) {
        setMaxCount(value);
    }

    public static int getPrimaryMode() {
        return getInt("primary_mode", 0);
    }

    public static int getSecondaryMode() {
        return getInt("secondary_mode", 0);
    }

    /**
     * Minutes of the timed option.
     */
    public static int getValue() {
        return getInt("timer_minutes", 0);
    }

    /**
     * How many songs smart download keeps.
     */
    public static int getMaxCount() {
        return getInt("max_count", 50);
    }

    public static void setMaxCount(int count) {
        putInt("max_count", count);
    }

    /**
     * KB/s; 0 means no limit.
     */
    public static int getSpeedLimit() {
        return getInt("speed_limit", 0);
    }

    public static void setSpeedLimit(int speedLimit) {
        putInt("speed_limit", speedLimit);
    }

    /**
     * The download settings' Wi-Fi-only switch row keeps its state under this key in the app's
     * PreferenceStore, so it is read from there.
     */
    public static boolean isWifiOnly() {
        return PreferenceStore.getBoolean("wifi_only", false);
    }

    public static boolean isSmartDownloadEnabled() {
        return getBoolean("smart_download", false);
    }

    public static boolean isAutoDownloadEnabled() {
        return getBoolean("auto_download", true);
    }

    /**
     * The space downloads may take, as shown in the settings.
     */
    public static String getStorageValue() {
        return prefs().getString("storage_value", "1 GB");
    }

    /**
     * MB of the play cache.
     */
    public static int getCacheValue() {
        return getInt("cache_value", 512);
    }

    /**
     * The floating player needs the overlay permission from Android M on.
     */
    public static boolean canShowFloatWindow(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
