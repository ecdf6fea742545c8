package com.torlabex.download.engine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.MusicItemInfo;

/**
 * The cover that the playback notification shows for the current item.
 */
public class NFCoverBitmapUtil {
    private static final int SIZE = 256;
    private static Bitmap cover;
    private static String coverKey;

    private static String key(MusicItemInfo item) {
        return item == null ? null : item.getKey() + "|" + item.getPosterUrl();
    }

    public static synchronized boolean hasCover(MusicItemInfo item) {
        return cover != null && key(item) != null && key(item).equals(coverKey);
    }

    public static synchronized Bitmap getCover(MusicItemInfo item) {
        return hasCover(item) ? cover : null;
    }

    static synchronized void setCover(MusicItemInfo item, Bitmap bitmap) {
        cover = bitmap;
        coverKey = bitmap == null ? null : key(item);
    }

    /**
     * Loads the item's poster as the notification cover; runs on a worker thread.
     */
    public static void loadCover(Context context, MusicItemInfo item) {
        if (item == null || hasCover(item)) {
            return;
        }
        String poster = item.getPosterUrl();
        if (TextUtils.isEmpty(poster)) {
            return;
        }
        try {
            Bitmap bitmap = Glide.with(context.getApplicationContext()).asBitmap().load(poster).submit(SIZE, SIZE).get();
            setCover(item, bitmap);
        } catch (Exception e) {
            setCover(item, null);
        }
    }

    /**
     * Loads the cover again when forced or when the item has none; true when it has one after.
     */
    public static boolean refreshCover(Context context, MusicItemInfo item, boolean force) {
        if (force) {
            setCover(item, null);
        }
        loadCover(context, item);
        return hasCover(item);
    }
}
