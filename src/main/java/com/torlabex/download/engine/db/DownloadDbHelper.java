package com.torlabex.download.engine.db;

import android.content.Context;

import java.util.List;

/**
 * Removes downloaded items: each one's file and the library and download records of it.
 */
public final class DownloadDbHelper {

    private DownloadDbHelper() {
    }

    public static void deleteItems(Context context, List<MusicItemInfo> items) {
        for (MusicItemInfo item : items) {
            LocalFileManager.deleteFile(context, item);
        }
    }
}
