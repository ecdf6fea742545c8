/*
 * Finds an artist's avatar URL. It first checks CacheManager under "key_artist_avatar_" plus the
 * artist's third-party id. Otherwise it turns that id into one CoverFetcher can look up and waits
 * on CoverFetcher's callback. A URL that is found is written back to the cache under the original
 * id.
 */
package com.galvalia.music.base.thirdapi.apple;

import android.content.Context;
import android.text.TextUtils;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.torlabex.download.engine.db.ArtistInfo;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.CacheManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import recognition.LocalRecognizer;

import api.CoverFetcher;

public abstract class ArtistAvatarResolver {

    /**
     * Returns "" for a missing artist or id, and may return null when no id can be resolved or the
     * lookup finds nothing.
     */
    public static String getArtistAvatar(Context context, ArtistInfo artistInfo) {
        if (artistInfo == null || TextUtils.isEmpty(artistInfo.thirdArtistId)) {
            return "";
        }

        String thirdArtistId = artistInfo.thirdArtistId;
        String cachedAvatar = getCachedAvatar(context, thirdArtistId);
        if (!TextUtils.isEmpty(cachedAvatar)) {
            return cachedAvatar;
        }

        String avatarUrl;
        // The cache is read again inside a class-wide lock, so callers that waited on the lock
        // reuse a URL stored by the caller before them instead of fetching again. Because the lock
        // is class-wide, only one lookup for any artist runs at a time.
        synchronized (ArtistAvatarResolver.class) {
            avatarUrl = getCachedAvatar(context, thirdArtistId);
            if (TextUtils.isEmpty(avatarUrl)) {
                if (TextUtils.isEmpty(avatarUrl) && !TextUtils.isEmpty(thirdArtistId)) {
                    // Resolve to an id that CoverFetcher can look up
                    String artistIdForLookup = resolveThirdArtistId(artistInfo);
                    if (!TextUtils.isEmpty(artistIdForLookup)) {
                        // This is a synchronous wrapper around the callback-based getArtistInfo
                        avatarUrl = fetchAvatarUrl(artistIdForLookup);
                    }
                }
                if (!TextUtils.isEmpty(avatarUrl)) {
                    cacheAvatar(thirdArtistId, avatarUrl);
                }
            }
        }
        return avatarUrl;
    }

    /**
     * The first non-empty answer wins, so the name search runs only when the id has no "sp_"
     * prefix and no mapping.
     */
    private static String resolveThirdArtistId(ArtistInfo artistInfo) {
        String thirdId = artistInfo.thirdArtistId;
        // Already an "sp_" id?
        if (thirdId.startsWith("sp_")) {
            return thirdId;
        }
        // Try a mapped artist id
        String mapped = LocalRecognizer.mapToAppleArtistId(thirdId);
        if (!TextUtils.isEmpty(mapped)) {
            return mapped;
        }
        // Fall back: look the id up by artist name
        return CoverFetcher.findArtistIdByName(artistInfo.name);
    }

    /**
     * Blocks the calling thread until the callback counts the latch down or 10 seconds pass. On a
     * timeout, an error or null data it returns null. The one-element array carries the value out
     * of the callback.
     */
    private static String fetchAvatarUrl(String artistId) {
        final String[] result = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        CoverFetcher.getArtistInfo(artistId, new TApiListener<ArtistInfo>() {
            @Override
            public void onSuccess(ArtistInfo data) {
                if (data != null) {
                    result[0] = data.avatarUrl;
                }
                latch.countDown();
            }

            @Override
            public void onError(String url, int errorCode, String errMsg) {
                latch.countDown();
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        return result[0];
    }

    private static String getCachedAvatar(Context context, String thirdArtistId) {
        return CacheManager.getInstance().getString("key_artist_avatar_" + thirdArtistId);
    }

    /**
     * A failed write is logged and swallowed, so the caller still returns the URL it fetched.
     */
    private static void cacheAvatar(String thirdArtistId, String artworkUrl) {
        try {
            CacheManager.getInstance().putString("key_artist_avatar_" + thirdArtistId, artworkUrl);
        } catch (Throwable ex) {
            SLogger.e("save avatar error", ex);
        }
    }
}
