package com.torlabex.download.engine.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Reads file records of the device's media store.
 */
public final class MediaStoreDao {

    private MediaStoreDao() {
    }

    /** The file path of the media store entry with this id, or null when the store doesn't hold it. */
    public static String queryFilePath(Context context, long mediaId) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns._ID + "=?",
                new String[]{String.valueOf(mediaId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // no media store or no permission: no path
        }
        return null;
    }
}
