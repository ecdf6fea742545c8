package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.base.Framework;

import network.NetworkChecker;
import status.FakeStatusChecker;

/**
 * Lyric settings (desktop lyrics on/off, floating window, lock screen, lock state) and the
 * addresses of the lyric sources. Each source's base address and the Musixmatch key are settings
 * (system properties music.qq.base, music.netease.base, music.musixmatch.base and
 * music.musixmatch.secret); a source without its address is turned off.
 */
public abstract class MusixmatchConfig {

    private static final String PREF_NAME = "lyric_config";

    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0 Mobile Safari/537.36";

    public static String QQ_SEARCH_URL_FORMAT;
    public static String QQ_LYRIC_URL_FORMAT;
    public static String QQ_PLAYLIST_URL_FORMAT;
    public static String NE_SEARCH_URL;
    public static String NE_LYRIC_URL;
    public static String NE_PLAYLIST_URL;
    public static String NE_SONG_URL;

    static {
        readAddresses();
    }

    /** Reads the QQ Music and NetEase addresses, once as the app starts (a test's start reads them again). */
    public static void readAddresses() {
        QQ_SEARCH_URL_FORMAT = base("music.qq.base") + "/qq/search?w=%s&p=%s";
        QQ_LYRIC_URL_FORMAT = base("music.qq.base") + "/qq/lyric?songmid=%s";
        QQ_PLAYLIST_URL_FORMAT = base("music.qq.base") + "/qq/playlist?id=%s";
        NE_SEARCH_URL = base("music.netease.base") + "/netease/search";
        NE_LYRIC_URL = base("music.netease.base") + "/netease/lyric?id=%s";
        NE_PLAYLIST_URL = base("music.netease.base") + "/netease/playlist?id=%s";
        NE_SONG_URL = base("music.netease.base") + "/netease/song?id=%s";
    }

    private static String base(String key) {
        return System.getProperty(key, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(Framework.getContext());
    }

    // ---- desktop lyrics ----

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean("lyrics_enabled", false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("lyrics_enabled", enabled).apply();
    }

    /**
     * Floating lyrics can show only with the overlay permission and notification access.
     */
    public static boolean isAvailable(Context context) {
        return NetworkChecker.hasOverlayPermission(context) && FakeStatusChecker.isGranted(context);
    }

    public static void setGuideCompleted(Context context, boolean completed) {
        prefs(context).edit().putBoolean("guide_completed", completed).apply();
    }

    public static void setReady(boolean ready) {
        prefs().edit().putBoolean("lyrics_ready", ready).apply();
    }

    public static boolean isFloatWindowEnabled() {
        return prefs().getBoolean("float_window_enabled", false);
    }

    public static void setFloatWindowEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("float_window_enabled", enabled).apply();
    }

    public static boolean isLockScreenEnabled(Context context) {
        return prefs(context).getBoolean("lock_screen_enabled", false);
    }

    public static void setAdjustEnabled(boolean enabled) {
        prefs().edit().putBoolean("adjust_enabled", enabled).apply();
    }

    public static void resetAdjustState() {
        prefs().edit().remove("adjust_enabled").apply();
    }

    public static boolean isLocked() {
        return prefs().getBoolean("window_locked", false);
    }

    public static void setLocked(boolean locked) {
        prefs().edit().putBoolean("window_locked", locked).apply();
    }

    public static int getDefaultColor() {
        return 0xFFFFEB3B;
    }

    // ---- lyric sources ----

    public static boolean isQqMusicEnabled() {
        return !TextUtils.isEmpty(base("music.qq.base"));
    }

    public static boolean isNeteaseEnabled() {
        return !TextUtils.isEmpty(base("music.netease.base"));
    }

    public static boolean isMusixmatchEnabled() {
        return !TextUtils.isEmpty(base("music.musixmatch.base"));
    }

    public static String getSecret() {
        return base("music.musixmatch.secret");
    }

    public static boolean isConfigReady() {
        return isMusixmatchEnabled() && !TextUtils.isEmpty(getSecret());
    }

    public static String buildTrackUrl(String track, String artist) {
        return Uri.parse(base("music.musixmatch.base") + "/musixmatch/track.search").buildUpon()
                .appendQueryParameter("q_track", track)
                .appendQueryParameter("q_artist", artist)
                .appendQueryParameter("usertoken", getSecret())
                .build().toString();
    }

    public static String buildLyricUrl(int trackId) {
        return Uri.parse(base("music.musixmatch.base") + "/musixmatch/track.subtitle.get").buildUpon()
                .appendQueryParameter("track_id", String.valueOf(trackId))
                .appendQueryParameter("usertoken", getSecret())
                .build().toString();
    }
}
