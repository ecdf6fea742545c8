/*
 * Builds request URLs by prefixing a base, host or path, and signs them with query parameters
 * hashed from a signing key, the path and the current time. addAuthKey and addKey1Key2 prefix
 * ApiUrls' auth-key base, then sign the URL unless it already carries the parameters.
 * removeSignatureParams strips auth_key, key1 and key2 again through removeQueryParam. Before
 * hashing, replaceAll swaps the base for "/", so the hash covers the path rather than the host.
 */
package com.torlabex.whatsapp.sticker.util;

import android.net.Uri;

import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.EncodeUtils;
import com.dalmelia.lib.uitls.HashUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import api.ApiConstants;
import api.ApiUrls;
import time.TimeUtils;

public abstract class UrlSigner {
    private static final String prefix = new String(EncodeUtils.decode(""));

    private static String signWithKey1Key2(String url) {
        // key2 is the current time in seconds as uppercase hex, for example 3000 becomes "BB8".
        // key1 is the hash of the sign key, the path and that hex string, joined in that order.
        String hexString = Integer.toHexString((int) (TimeUtils.now() / 1000)).toUpperCase();
        return url + "?" + String.format("key1=%s&key2=%s", HashUtils.hash(String.format("%s%s%s", ApiUrls.getSignKey(), url.replaceAll(ApiUrls.getAuthKeyBase(), "/"), hexString)), hexString);
    }

    /** The prefix is the setting "res.base.url" where it is set (as ApiUrls' base), else the given one. */
    public static String prependBaseUrl(String urlPart) {
        return System.getProperty("res.base.url", prefix) + urlPart;
    }

    public static String prependHost(String urlPart) {
        return ApiConstants.HOST + urlPart;
    }

    public static String prependPath(String urlPart) {
        return ApiUrls.getPathPrefix() + urlPart;
    }

    public static String removeSignatureParams(String url) {
        return removeQueryParam(removeQueryParam(removeQueryParam(url, "auth_key"), "key1"), "key2");
    }

    /**
     * Uses decimal seconds, and the hashed text is "path-timestamp-0-0-signkey". The query format
     * receives the timestamp first and the hash second.
     */
    private static String signWithAuthKey(String url) {
        String timestamp = String.valueOf(TimeUtils.now() / 1000);
        return url + "?" + String.format(ApiUrls.getAuthKeyQueryFormat(), timestamp, HashUtils.hash(String.format("%s-%s-0-0-%s", url.replaceAll(ApiUrls.getAuthKeyBase(), "/"), timestamp, ApiUrls.getSignKey())));
    }

    /**
     * The check is a plain substring test, so "auth_key" anywhere in the URL, including the path,
     * skips signing.
     */
    public static String addAuthKey(String url) {
        if (url.contains("auth_key")) {
            return url;
        }
        return signWithAuthKey(ApiUrls.getAuthKeyBase() + url);
    }

    /**
     * Signing is skipped only when both substrings appear somewhere in the URL.
     */
    public static String addKey1Key2(String url) {
        if (url.contains("key1") && url.contains("key2")) {
            return url;
        }
        return signWithKey1Key2(ApiUrls.getAuthKeyBase() + url);
    }

    /**
     * Rebuilds the URL without one query key: "a?x=1&auth_key=k" becomes "a?x=1", and removing the
     * last key leaves "a". The remaining keys follow HashSet order rather than the original order.
     * Values are the decoded first value of each key, appended without re-encoding. A URL without
     * "?" or one that fails to parse comes back unchanged.
     */
    public static String removeQueryParam(String originUrl, String queryKey) {
        if (originUrl.indexOf("?") < 0) {
            return originUrl;
        }
        try {
            Uri uri = Uri.parse(originUrl);
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            HashSet hashSet = new HashSet();
            if (queryParameterNames != null) {
                hashSet.addAll(queryParameterNames);
            }
            hashSet.remove(queryKey);
            StringBuffer stringBuffer = new StringBuffer();
            // 63 is the character code of '?', so this keeps everything before the last question
            // mark.
            stringBuffer.append(originUrl.substring(0, originUrl.lastIndexOf(63)));
            if (hashSet.size() == 0) {
                return stringBuffer.toString();
            }
            stringBuffer.append("?");
            Iterator it = hashSet.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                stringBuffer.append(key + "=" + uri.getQueryParameter(key) + "&");
            }
            // Drops the trailing "&" left by the loop.
            return stringBuffer.substring(0, stringBuffer.length() - 1);
        } catch (Exception e) {
            SLogger.e("Remove param error", e);
            return originUrl;
        }
    }
}
