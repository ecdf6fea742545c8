package com.torlabex.lib.player.exo;

import android.net.Uri;
import android.text.TextUtils;

import com.dalmelia.lib.logger.SLogger;

import okhttp3.HttpUrl;

/**
 * Reads credentials from http links. It uses the username and pwd query parameters when type is
 * smb or webdav; otherwise it uses x() and n(), tagged as WebDAV.
 */
abstract class UrlAuthParser {

    private static Uri buildUri(String url, boolean isSmb) {
        HttpUrl uri = HttpUrl.m(url);
        String realUrl = uri.k().s("username").s("pwd")
                .s("type")
                .l("")
                .B("")
                .toString();
        if (isSmb) {
            realUrl = realUrl.replace("https://", "smb://")
                    .replace("http://", "smb://");
        }
        return Uri.parse(realUrl);
    }

    public static class AuthInfo {
        public String type;
        public String username;
        public String password;
        public Uri uri;

        public boolean isWebDav() {
            return "webdav".equals(type);
        }
    }

    public static AuthInfo parseAuthInfo(String url) {
        // Only strings starting with http are parsed. smb or file paths give null, and a null url
        // throws.
        if (!url.startsWith("http")) {
            return null;
        }
        try {
            HttpUrl uri = HttpUrl.m(url);
            String type = uri.r("type");
            // type matches in either case here.
            if (!TextUtils.isEmpty(type) && ("smb".equalsIgnoreCase(type)
                    || "webdav".equalsIgnoreCase(type))) {
                // credentials passed as query parameters
                AuthInfo result = new AuthInfo();
                result.type = type;
                result.username = uri.r("username");
                result.password = uri.r("pwd");
                result.uri = buildUri(url, "smb".equals(type));
                return result;
            }

            if (!TextUtils.isEmpty(uri.x())) {
                AuthInfo result = new AuthInfo();
                result.type = "webdav";
                result.username = uri.x();
                result.password = uri.n();
                result.uri = buildUri(url, false);
                return result;
            }

            return null;
        }
        catch (Exception e) {
            SLogger.e("parse auth info error", e);
        }

        return null;
    }
}
