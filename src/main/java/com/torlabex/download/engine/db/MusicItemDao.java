package com.torlabex.download.engine.db;

import android.text.TextUtils;

/**
 * Keeps an item in memory in step with its moved file.
 */
public class MusicItemDao {

    public static void replaceFilePath(MusicItemInfo item, String oldPath, String newPath) {
        if (item == null) {
            return;
        }
        if (TextUtils.equals(item.localFilePath, oldPath)) {
            item.localFilePath = newPath;
        }
        if (TextUtils.equals(item.src, oldPath)) {
            item.src = newPath;
        }
        item.downloadType = 1;
    }
}
