package com.torlabex.download.engine.db;

import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;

/**
 * Finds the downloaded file of an item that has no path of its own: downloads of a video-site item
 * are kept in files/download under a name that ends in "_y_" and the video id.
 */
public class LocalFileFinder {

    /**
     * The path of the item's downloaded file, or null.
     */
    public static String findFilePath(MusicItemInfo item) {
        if (item == null || TextUtils.isEmpty(item.ytVideoId)) {
            return null;
        }
        File dir = new File(Framework.getContext().getFilesDir(), "download");
        String[] names = dir.list();
        if (names == null) {
            return null;
        }
        String marker = "_y_" + item.ytVideoId;
        for (String name : names) {
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            if (base.endsWith(marker)) {
                return new File(dir, name).getAbsolutePath();
            }
        }
        return null;
    }
}
