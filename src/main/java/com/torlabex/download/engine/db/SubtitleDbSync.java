package com.torlabex.download.engine.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtitle files a media source holds. Source 0 is the device: its .srt, .vtt, .sub and .ssa
 * files as the media store lists them. Other sources list none here.
 */
public abstract class SubtitleDbSync {
    public static List<String> queryAllPaths(Context context, int videoSourceId) {
        List<String> paths = new ArrayList<>();
        if (videoSourceId != 0) {
            return paths;
        }
        String data = MediaStore.Files.FileColumns.DATA;
        String selection = data + " LIKE ? OR " + data + " LIKE ? OR " + data + " LIKE ? OR " + data + " LIKE ?";
        String[] args = {"%.srt", "%.vtt", "%.sub", "%.ssa"};
        try (Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{data}, selection, args, null)) {
            while (c != null && c.moveToNext()) {
                paths.add(c.getString(0));
            }
        } catch (RuntimeException e) {
            // No readable media store: nothing to match.
        }
        return paths;
    }
}
