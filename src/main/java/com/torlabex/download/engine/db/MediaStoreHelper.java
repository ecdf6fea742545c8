package com.torlabex.download.engine.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Looks a file up in the device's media store.
 */
public final class MediaStoreHelper {

    private MediaStoreHelper() {
    }

    /** The media store id of the file at this path, or -1 when the store doesn't hold it. */
    public static long queryMediaId(Context context, String filePath) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException ignored) {
            // no media store or no permission: the file has no id here
        }
        return -1;
    }
}
