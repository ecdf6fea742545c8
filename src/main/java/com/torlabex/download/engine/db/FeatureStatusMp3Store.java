package com.torlabex.download.engine.db;

import android.Manifest;
import android.app.Activity;

import java.io.File;

import permission.PermissionCallback;
import permission.PermissionUtils;

/**
 * Asks for the right to write a media file's tags before they are changed.
 */
public final class FeatureStatusMp3Store {

    private FeatureStatusMp3Store() {
    }

    /**
     * No file, or a file the app can already write, is granted at once; otherwise the storage write
     * permission is requested and its result handed to the callback.
     */
    public static void requestWritePermission(Activity activity, File file, PermissionCallback callback) {
        if (file == null || file.canWrite()) {
            callback.onAllGranted();
            return;
        }
        PermissionUtils.requestPermissions(activity, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
