package com.torlabex.download.engine.db;

import android.text.TextUtils;

/**
 * The media id of an item that is not on the device's media store: a stable negative number made
 * from its source URL, so it never equals a media store id. -1 when there is no URL.
 */
public class MediaIdResolver {

    public static long fromUrl(String sourceUrl) {
        if (TextUtils.isEmpty(sourceUrl)) {
            return -1;
        }
        long hash = 1125899906842597L;
        for (int i = 0; i < sourceUrl.length(); i++) {
            hash = 31 * hash + sourceUrl.charAt(i);
        }
        return -1 - (hash & Long.MAX_VALUE) % Long.MAX_VALUE;
    }
}
