package com.torlabex.download.engine.db;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

/**
 * Writes edited track, artist and album names onto the device media store's row for a file.
 */
public final class MediaTagUpdater {

    private MediaTagUpdater() {
    }

    /** Returns the number of rows changed: 0 when the store doesn't hold the file or refuses the write. */
    public static int updateTags(Context context, String filePath, String track, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, track);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        try {
            return context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
