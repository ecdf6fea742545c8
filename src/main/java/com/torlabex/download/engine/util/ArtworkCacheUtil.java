package com.torlabex.download.engine.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the artwork of songs in the cache directory, one JPEG per track and artist.
 */
public class ArtworkCacheUtil {

    private static String key(String track, String artist) {
        String text = (track == null ? "" : track.trim().toLowerCase()) + "|" + (artist == null ? "" : artist.trim().toLowerCase());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }

    /**
     * Where the artwork of the song is (or would be) kept.
     */
    public static String getArtworkPath(String track, String artist) {
        File dir = new File(Framework.getContext().getCacheDir(), "artwork");
        return new File(dir, key(track, artist) + ".jpg").getAbsolutePath();
    }

    public static boolean hasArtwork(String track, String artist) {
        return !TextUtils.isEmpty(track) && new File(getArtworkPath(track, artist)).length() > 0;
    }

    /**
     * Writes the bitmap as the song's artwork; false when there is no track or the write fails.
     */
    public static boolean saveArtwork(String track, String artist, Bitmap bitmap) {
        if (TextUtils.isEmpty(track) || bitmap == null) {
            return false;
        }
        File file = new File(getArtworkPath(track, artist));
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return false;
            }
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }
}
