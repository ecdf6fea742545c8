package com.torlabex.download.engine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.torlabex.download.engine.db.MusicItemInfo;

/**
 * Keeps the cover that the player screens load (or that the user picks from a video frame) as the
 * notification cover of the item.
 */
public class OutroSkipHelper {

    public static void onCoverLoaded(Context context, BitmapDrawable drawable, MusicItemInfo item) {
        if (item != null && drawable.getBitmap() != null) {
            NFCoverBitmapUtil.setCover(item, drawable.getBitmap());
        }
    }

    public static void onCoverLoadFailed(MusicItemInfo item) {
        if (NFCoverBitmapUtil.hasCover(item)) {
            NFCoverBitmapUtil.setCover(item, null);
        }
    }

    /**
     * A frame the user picked becomes the item's cover: kept as its artwork file and shown at once.
     */
    public static void saveCover(Context context, MusicItemInfo item, Bitmap bitmap) {
        if (item == null || bitmap == null) {
            return;
        }
        ArtworkCacheUtil.saveArtwork(item.getTrack(), item.getArtist(), bitmap);
        NFCoverBitmapUtil.setCover(item, bitmap);
    }

    public static void reset(MusicItemInfo item) {
        onCoverLoadFailed(item);
    }
}
