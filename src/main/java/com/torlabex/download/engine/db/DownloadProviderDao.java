package com.torlabex.download.engine.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Writes finished-download records into the download table of the provider with the given
 * authority (the app's own package name is one of its authorities).
 */
public final class DownloadProviderDao {

    private DownloadProviderDao() {
    }

    /** Adds the record and returns its id (-1 when it could not be added). */
    public static long insert(Context context, String authority, DownloadProviderInfo info) {
        ContentValues values = DownloadRecordDao.toValues(info.convertDownloadItem());
        values.put("file_path", info.localFilePath);
        try {
            Uri uri = context.getContentResolver().insert(Uri.parse("content://" + authority + "/download"), values);
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
