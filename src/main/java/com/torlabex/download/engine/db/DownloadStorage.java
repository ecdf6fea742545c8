package com.torlabex.download.engine.db;

import android.database.Cursor;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Storage taken by the smart-downloaded music (music rows with a file and download status 2).
 */
public final class DownloadStorage {

    private DownloadStorage() {
    }

    /** Total bytes of the distinct smart-downloaded files that still exist. */
    public static long getDownloadedSize() {
        long total = 0;
        Set<String> seen = new HashSet<>();
        try (Cursor c = Framework.getContext().getContentResolver().query(MusicContract.CONTENT_URI,
                new String[]{"file_path"}, "media_type=? AND file_path is not null AND download_status=?",
                new String[]{"2", "2"}, null)) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && seen.add(path)) {
                    total += new File(path).length();
                }
            }
        } catch (RuntimeException ignored) {
            // no records: nothing is counted
        }
        return total;
    }
}
