package com.torlabex.music.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache folders, internal and external.
 */
public final class CacheUtils {

    private CacheUtils() {
    }

    public static void clearAll(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
