package com.torlabex.download.engine.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's rules from the remote config: URLs holding one of the ad patterns are blocked, and
 * cookies are kept for the listed hosts (for every host when none is listed).
 */
public class BrowserConfig {
    private final List<String> adPatterns = new ArrayList<>();
    private final List<String> cookieHosts = new ArrayList<>();

    BrowserConfig(String adPatterns, String cookieHosts) {
        split(adPatterns, this.adPatterns);
        split(cookieHosts, this.cookieHosts);
    }

    private static void split(String value, List<String> into) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) {
                into.add(part.trim());
            }
        }
    }

    public boolean isAdUrl(String url) {
        if (url == null) {
            return false;
        }
        for (String pattern : adPatterns) {
            if (url.contains(pattern)) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldSaveCookie(String url) {
        if (cookieHosts.isEmpty()) {
            return true;
        }
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String cookieHost : cookieHosts) {
            if (host.equals(cookieHost) || host.endsWith(cookieHost.startsWith(".") ? cookieHost : "." + cookieHost)) {
                return true;
            }
        }
        return false;
    }
}
