package com.torlabex.download.engine.db;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import permission.PermissionCallback;
import permission.PermissionUtils;

/**
 * Small status values kept in a hidden file of the shared music folder, so that they outlive a
 * reinstall of the app (the music library's saved tags are kept this way). The file holds a JSON
 * map of key to value.
 */
public final class FeatureStatusMp3Store {
    private static final String FILE_NAME = ".m_status.mp3";

    private FeatureStatusMp3Store() {
    }

    static File getStatusFile(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), FILE_NAME);
    }

    public static boolean hasWritableMp3(Context context) {
        File file = getStatusFile(context);
        return file.exists() && file.canWrite();
    }

    /** Makes the status file; false when the shared folder can't be written. */
    public static boolean createSystemMp3(Context context) {
        File file = getStatusFile(context);
        try {
            File dir = file.getParentFile();
            return (dir.exists() || dir.mkdirs()) && (file.exists() || file.createNewFile());
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    private static synchronized Map<String, String> readAll(Context context) {
        File file = getStatusFile(context);
        if (!file.exists() || file.length() == 0) {
            return new HashMap<>();
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            Map<String, String> map = new Gson().fromJson(new String(data, 0, read, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType());
            return map == null ? new HashMap<>() : map;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public static String readStatusValue(Context context, String key) {
        return readAll(context).get(key);
    }

    public static synchronized boolean saveStatusValue(Context context, String key, String value) {
        Map<String, String> map = readAll(context);
        map.put(key, value);
        try (FileOutputStream out = new FileOutputStream(getStatusFile(context))) {
            out.write(new Gson().toJson(map).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /** Asks for storage access when the file can't be written yet; the callback hears the outcome. */
    public static void requestWritePermission(Activity activity, File file, PermissionCallback callback) {
        if (file != null && file.canWrite()) {
            callback.onAllGranted();
            return;
        }
        PermissionUtils.requestPermissions(activity, callback, "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
