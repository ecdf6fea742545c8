/*
 * Keeps two server-based timestamps in preferences, an estimated install moment and the latest
 * start, both read from the Date header of an HTTP response. syncServerTime blocks on the network,
 * stores the latest server time and, only while no install stamp exists, back-dates that time by
 * the local time since install. isLocalTimeAccurate compares the span between the two stamps with
 * a threshold, and falls back to the local clock and the package install time until both stamps
 * exist.
 */
package com.torlabex.whatsapp.sticker.util;

import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import prefs.PreferenceStore;

public abstract class ServerTimeSync {
    /**
     * Returns true when more than threshold ms separate the two stamps. For example, with a
     * one-day threshold of 86400000 and a last start two days after install, it returns true. In
     * debug mode the "key_ignore_time_check" preference forces true.
     */
    public static boolean isLocalTimeAccurate(long threshold) {
        if (ThreadUtils.isDebugMode(ThreadUtils.getContext()) && PreferenceStore.getBoolean("key_ignore_time_check", false)) {
            return true;
        }
        long installServerTime = getInstallServerTime();
        long lastStartServerTime = getLastStartServerTime();
        return (installServerTime == 0 || lastStartServerTime == 0) ? isLocalTimeSkewed(threshold) : Math.abs(lastStartServerTime - installServerTime) > threshold;
    }

    /**
     * The difference is taken in either direction, so a clock set before the install time also
     * counts once it passes the threshold.
     */
    private static boolean isLocalTimeSkewed(long threshold) {
        return Math.abs(System.currentTimeMillis() - ThreadUtils.getFirstInstallTime()) > threshold;
    }

    private static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * The Date header is parsed in RFC 1123 form with a US locale in GMT. A non-success response,
     * a missing header, a parse error or an I/O exception all yield 0. The response is closed on
     * both paths, and a failure to close is attached to the original error as suppressed.
     */
    private static long fetchGoogleServerTime() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The time source is a setting: the system property "server.time.url" (by default Google).
        Request request = new Request.Builder().url(System.getProperty("server.time.url", "https://www.google.com")).get().build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            try {
                String date = response.isSuccessful() ? response.header("Date") : null;
                long time;
                if (date != null) {
                    DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    time = dateFormat.parse(date).getTime();
                } else {
                    time = 0;
                }
                response.close();
                return time;
            } catch (Throwable th) {
                if (response != null) {
                    try {
                        response.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getInstallServerTime() {
        return PreferenceStore.getLong("install_server_time", 0L);
    }

    private static long getLastStartServerTime() {
        return PreferenceStore.getLong("last_start_server_time", 0L);
    }

    /**
     * Non-positive values are ignored, so a failed fetch returning 0 never overwrites a stored
     * stamp.
     */
    public static void setInstallServerTime(long time) {
        if (time > 0) {
            PreferenceStore.putLong("install_server_time", time);
        }
    }

    private static void setLastStartServerTime(long time) {
        if (time > 0) {
            PreferenceStore.putLong("last_start_server_time", time);
        }
    }

    /**
     * Example: if the server says S and the package was installed three local days ago, the
     * install stamp becomes S minus three days. Because the offset uses the local clock, shifting
     * that clock between install and now shifts the estimate. Later syncs update only the
     * last-start stamp.
     */
    public static void syncServerTime() {
        long googleServerTime = fetchGoogleServerTime();
        if (googleServerTime == 0) {
            return;
        }
        setLastStartServerTime(googleServerTime);
        SLogger.d("update last start server time, value: " + formatTime(googleServerTime));
        if (getInstallServerTime() == 0) {
            long installTime = ThreadUtils.getFirstInstallTime();
            if (installTime != 0) {
                googleServerTime -= Math.abs(System.currentTimeMillis() - installTime);
            }
            setInstallServerTime(googleServerTime);
            SLogger.d("update install server time, value: " + formatTime(googleServerTime));
        }
    }
}
