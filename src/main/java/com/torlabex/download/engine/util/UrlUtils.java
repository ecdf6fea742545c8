package com.torlabex.download.engine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/** Site icons that the browser received, stored one file per host. */
public class UrlUtils {
    private static File iconFile(Context context, String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "favicon"), host + ".png");
    }

    public static void saveFavicon(Context context, String url, Bitmap icon) {
        File file = iconFile(context, url);
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ignored) {
        }
    }

    /** The stored icon of the URL's host, or null when none was saved. */
    public static String getIconPath(Context context, String url) {
        File file = iconFile(context, url);
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }
}
