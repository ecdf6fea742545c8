package com.torlabex.download.engine.db;

import android.content.Context;

/**
 * Removes an item from the library: its local file and the records that point at it.
 */
public final class MusicDeleteHelper {

    private MusicDeleteHelper() {
    }

    public static void deleteMusicItem(Context context, MusicItemInfo musicItem) {
        LocalFileManager.deleteFile(context, musicItem);
    }
}
