/*
 * Reads credentials and a credential-free uri from http and https links for the player's URL
 * handling. A type query parameter of smb or webdav selects query-parameter credentials; otherwise
 * a user name in the URL itself makes it a WebDAV link. Links with neither, non-http links and
 * links that fail to parse give null.
 */
package com.torlabex.lib.player.exo;

import android.net.Uri;
import android.text.TextUtils;

import com.dalmelia.lib.logger.SLogger;

import okhttp3.HttpUrl;

/**
 * Reads credentials from http links. It uses the username and pwd query parameters when type is
 * smb or webdav; otherwise it uses the URL's own user name and password, tagged as WebDAV.
 */
abstract class UrlAuthParser {

    private static Uri buildUri(String url, boolean isSmb) {
        HttpUrl uri = HttpUrl.get(url);
        String realUrl = uri.newBuilder().removeAllQueryParameters("username").removeAllQueryParameters("pwd")
                .removeAllQueryParameters("type")
                .username("")
                .password("")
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
            return "webdav".equalsIgnoreCase(type);
        }
    }

    public static AuthInfo parseAuthInfo(String url) {
        // The prefix check is case-sensitive and also passes https links.
        if (!url.startsWith("http")) {
            return null;
        }
        try {
            HttpUrl uri = HttpUrl.get(url);
            String type = uri.queryParameter("type");
            if (!TextUtils.isEmpty(type) && ("smb".equalsIgnoreCase(type)
                    || "webdav".equalsIgnoreCase(type))) {
                // credentials passed as query parameters
                AuthInfo result = new AuthInfo();
                result.type = type;
                result.username = uri.queryParameter("username");
                result.password = uri.queryParameter("pwd");
                result.uri = buildUri(url, "smb".equalsIgnoreCase(type));
                return result;
            }

            // A URL without a user name but with a password is not matched here and gives null.
            if (!TextUtils.isEmpty(uri.username())) {
                AuthInfo result = new AuthInfo();
                result.type = "webdav";
                result.username = uri.username();
                result.password = uri.password();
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
