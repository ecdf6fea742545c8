package com.torlabex.whatsapp.sticker.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalmelia.lib.uitls.HashUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import storage.StoragePaths;

public abstract class StickerFileUtils {

    public static File getStickerDir(Context context) {
        File saveDir = StoragePaths.getStickerDir();
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        return saveDir;

    }
    public static String getPngPath(Context context, String url) {
        File saveDir = getStickerDir(context);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        File saveFile = new File(saveDir, HashUtils.hash(url) + ".png");
        return saveFile.getAbsolutePath();
    }

    public static String saveBitmap(Context context, String url, Bitmap bitmap) {
        File saveDir = getStickerDir(context);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        File saveFile = new File(saveDir, HashUtils.hash(url) + ".png");

        OutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(saveFile);
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (null != out) {
                    out.flush();
                    out.close();
                }
            } catch (IOException ignored) {
                saved = false;
            }
        }

        if (!saved) {
            // an empty or partial file would be taken for the cached image
            saveFile.delete();
            return null;
        }
        return saveFile.exists() ? saveFile.getAbsolutePath() : null;
    }

}
