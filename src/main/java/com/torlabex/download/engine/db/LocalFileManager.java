package com.torlabex.download.engine.db;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Removes an item's local file together with the library and download records that point at it.
 */
public final class LocalFileManager {

    private LocalFileManager() {
    }

    public static void deleteFile(Context context, MusicItemInfo musicItem) {
        String path = musicItem.getLocalFilePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        new File(path).delete();
        MediaRecordDb.deleteByFilePath(context, path);
        context.getContentResolver().delete(DownloadTable.CONTENT_URI, "file_path=?", new String[]{path});
    }
}
