package com.torlabex.download.engine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.Arrays;

import com.torlabex.whatsapp.sticker.base.Framework;

/**
 * The cookies of the sites the user logged in to in a web view, kept per host so that the
 * parsers' own requests send them too.
 */
public class CookieUtils {
    private static final String PREF_NAME = "site_cookies";
    /**
     * Cookie names that only a logged-in session has.
     */
    private static final String[] LOGIN_COOKIES = {"sessionid=", "LOGIN_INFO=", "SAPISID=", "c_user=", "auth_token="};

    private static SharedPreferences prefs() {
        return Framework.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String hostKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // www.example.com and m.example.com share the cookies of example.com
        String[] parts = host.split("\\.");
        // under a two-part country suffix such as co.uk the site keeps one more part
        int keep = parts.length > 2 && parts[parts.length - 1].length() == 2 && parts[parts.length - 2].matches("co|com|net|org|gov|edu|ac|ne|or|go") ? 3 : 2;
        return parts.length <= keep ? host : TextUtils.join(".", Arrays.copyOfRange(parts, parts.length - keep, parts.length));
    }

    public static void saveCookie(String url, String cookies) {
        String key = hostKey(url);
        if (key == null || TextUtils.isEmpty(cookies)) {
            return;
        }
        prefs().edit().putString(key, cookies).apply();
    }

    /**
     * The saved cookies of the url's site, else what the web view holds for it, else null.
     */
    public static String getCookie(String url) {
        String key = hostKey(url);
        if (key == null) {
            return null;
        }
        String cookies = prefs().getString(key, null);
        if (TextUtils.isEmpty(cookies)) {
            try {
                cookies = CookieManager.getInstance().getCookie(url);
            } catch (Throwable e) {
                cookies = null;
            }
        }
        return TextUtils.isEmpty(cookies) ? null : cookies;
    }

    public static boolean hasCookies(String url) {
        return !TextUtils.isEmpty(getCookie(url));
    }

    /**
     * True when the site's cookies hold a login session.
     */
    public static boolean isLogin(String url) {
        String cookies = getCookie(url);
        if (TextUtils.isEmpty(cookies)) {
            return false;
        }
        for (String name : LOGIN_COOKIES) {
            if (cookies.startsWith(name) || cookies.contains(" " + name) || cookies.contains(";" + name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A site that still stops the parse while the user is logged in restricts the content itself
     * (copyright); logging in again cannot repair that.
     */
    public static boolean isCopyrightRestricted(String url) {
        return isLogin(url);
    }

    public static void clearCookies() {
        prefs().edit().clear().apply();
        try {
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Throwable e) {
            // no web view on this device
        }
    }
}
