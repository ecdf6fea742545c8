package com.dalmelia.lib.uitls;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Pair;

import com.torlabex.whatsapp.sticker.util.FileSizeFormatter;

import java.io.File;

/**
 * Device storage figures and the folder that downloads go to.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    /** The app's folder in the shared Downloads folder. */
    public static String getDownloadDir(Context context) {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(downloads, ThreadUtils.getAppName(context)).getAbsolutePath();
    }

    /** Bytes of the data partition. */
    public static long getTotalStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getFreeStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /** A size as text, e.g. "1.5 GB". */
    public static String formatSize(long bytes) {
        return FileSizeFormatter.getSizeText(bytes);
    }

    /** A size as its number and unit, e.g. ("1.5", "GB"). */
    public static Pair formatSizePair(long bytes) {
        return FileSizeFormatter.formatSize(bytes, false);
    }
}
