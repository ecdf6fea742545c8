/*
 * Keeps an Apple token in CacheManager under one fixed key. The refresh methods request a new
 * token asynchronously, and the response callback caches it only when it is valid. getToken reads
 * the cache and, when that holds no valid token, falls back to a random entry from a remote-config
 * list without starting a fetch. A refresh call is therefore what fills the cache.
 */
package com.galvalia.music.base.thirdapi.apple;

import config.RemoteConfig;


import http.HttpClientHolder;

import constants.ConfigKeys;

import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.StickerKeys;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.network.http.response.StringResponseHandler;
import com.dalmelia.lib.uitls.CacheManager;
import com.dalmelia.lib.uitls.NetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AppleTokenManager {

    /**
     * Fetches only when the cache is empty or its token has passed the 95% lifetime mark.
     */
    public static void refreshTokenIfExpired() {
        AppleToken cacheToken = loadCachedToken();
        if (cacheToken == null || !cacheToken.isValid()) {
            fetchTokenFromServer();
        }
    }

    private static String getTokenCacheKey() {
        return "key_apple_token";
    }

    public static String getToken() {
        AppleToken cacheToken = loadCachedToken();
        if (cacheToken != null && cacheToken.isValid()) {
            return cacheToken.token;
        }
        return pickRandomToken();
    }

    /**
     * The remote value is a comma-separated list: for example, "a, b" splits into two entries, and
     * one of them is picked at random and trimmed. Math.min keeps the index below the size.
     * Returns null when the setting is empty.
     */
    private static String pickRandomToken() {
        String token = RemoteConfig.getString(Framework.getContext(), StickerKeys.PREF_NAME, "music", "apple_tokens");
        if (!TextUtils.isEmpty(token)) {
            List<String> list = new ArrayList<>(Arrays.asList(token.split(",")));
            list = new ArrayList<>(list);
            int index = (int) (Math.random() * list.size());
            index = Math.min(index, list.size() - 1);
            return list.get(index).trim();
        }
        return null;
    }

    public static AppleToken loadCachedToken() {
        return (AppleToken) CacheManager.getInstance().getObject(getTokenCacheKey(), AppleToken.class);
    }

    /**
     * Time in milliseconds of the last throttled fetch; 0 means none yet, so the first call always
     * fetches. It is set before the request completes, so a failed fetch still holds off further
     * throttled calls for five minutes.
     */
    private static long lastFetchTime;

    public static void refreshTokenThrottled() {
        // Only refresh if last fetch was > 5 minutes ago
        if (lastFetchTime != 0 && System.currentTimeMillis() - lastFetchTime < 300000) {
            return;
        }
        lastFetchTime = System.currentTimeMillis();
        fetchTokenFromServer();
    }

    /**
     * Tokens that fail isValid are dropped rather than cached.
     */
    private static void saveToken(AppleToken token) {
        if (token != null && token.isValid()) {
            CacheManager.getInstance().putObject(getTokenCacheKey(), token);
            SLogger.d("update apple token");
        }
    }

    /**
     * Asks for a token lasting 2592000 seconds (30 days) and records the same figure as expiresIn,
     * with the creation time taken when the response arrives. The handler runs off the main
     * thread. Failures are logged only while the network is reachable, so offline errors stay
     * quiet.
     */
    private static void fetchTokenFromServer() {
        HttpClientHolder.getInstance().newRequest()
                .addParam("ttlSeconds", String.valueOf(60 * 60 * 24 * 30))
                .setUrl(ConfigKeys.APPLE_TOKEN_URL)
                .enqueue(new StringResponseHandler() {
                    @Override
                    public void onFailure(int code, String error) {
                        if (NetUtil.isNetworkAvailable(Framework.getContext())) {
                            SLogger.eu("request apple token from server error", "code", code, "error", error);
                        }
                    }

                    @Override
                    public boolean isCallbackOnMain() {
                        return false;
                    }

                    @Override
                    public void onSuccess(int statusCode, String body) {
                        if (!TextUtils.isEmpty(body)) {
                            AppleToken appleToken = new AppleToken();
                            appleToken.token = body;
                            appleToken.createdTimestamp = System.currentTimeMillis();
                            appleToken.expiresIn = 60 * 60 * 24 * 30;
                            saveToken(appleToken);
                            SLogger.d("request apple token from server success");
                        }
                    }
                });
    }
}
