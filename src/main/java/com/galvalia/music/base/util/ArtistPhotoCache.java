/*
 * Stores a non-empty artist photo list in CacheManager under a key hashed from the track's artist,
 * device media id or track name, tried in that order.
 */
package com.galvalia.music.base.util;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.dalmelia.lib.uitls.CacheManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ArtistPhotoCache {
    private static String artistPhotoCacheKey(MusicItemInfo musicInfo) {
        // Tracks with the same artist string map to one key and share a single cached list.
        int cacheId = Math.abs(getArtistCacheName(musicInfo).hashCode());
        return "key_artist_photo_list_" + cacheId;
    }

    private static String getArtistCacheName(MusicItemInfo musicInfo) {
        if (!TextUtils.isEmpty(musicInfo.artist)) {
            return musicInfo.artist;
        } else if (musicInfo.isDeviceMedia()) {
            return String.valueOf(musicInfo.deviceMediaId);
        } else {
            return musicInfo.getTrack();
        }
    }

    public static void cacheArtistPhotos(MusicItemInfo musicInfo, List artistPhotos) {
        if (CollectionUtils.isEmpty(artistPhotos)) return;
        // The list is cast to ArrayList, so callers must pass one; the TTL value here is 30 × 24 ×
        // 3600.
        CacheManager.getInstance().putObjectWithTtl(artistPhotoCacheKey(musicInfo), (ArrayList) artistPhotos, 2592000);
    }
}
