/*
 * Media helpers backed by MediaStore and the media scanner: one finds a file's playback duration,
 * the others copy a file to a gallery location and ask the system to index it. saveToGallery uses
 * FileUtils.copyFile and then refreshGallery.
 */
package com.dalmelia.lib.uitls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.filetype.FileTypeUtils;

import java.io.File;

public abstract class MediaUtils {
    /**
     * Returns 0 for images, otherwise milliseconds from the MediaStore row whose data path equals
     * path, searched in the audio table for audio and the video table for anything else. If no row
     * is found, MediaMetadataRetriever reads the file; if that fails too the result stays -1. The
     * video DURATION column name works for audio rows because MediaStore uses the same name.
     */
    public static long getMediaDuration(Context context, String path) {
        long startMillis = System.currentTimeMillis();
        if (FileTypeUtils.isImage(ThreadUtils.getContext(), path)) return 0;

        Uri baseUri;
        if (FileTypeUtils.isAudio(ThreadUtils.getContext(), path)) baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        else baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = null;
        long duration = -1;
        try {
            String[] mediaColumns = { MediaStore.Video.Media.DURATION};

            cursor = context.getContentResolver().query(baseUri, mediaColumns,
                    MediaStore.Video.Media.DATA + "=?", new String[] { path }, null);

            if (cursor != null && cursor.moveToNext()) duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        } catch (Throwable e) {
            SLogger.e("obtain video duration from DB error", e);
        } finally {
            if (cursor != null)  cursor.close();
        }

        if (duration == -1) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A null or non-numeric value throws here and is swallowed, leaving -1.
                duration = Long.parseLong(durationStr);
            }catch (Exception e) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }

        SLogger.d("obtain media duration spent time: " + (System.currentTimeMillis() - startMillis) + ", result: " + (duration > 0) + ", path: " + path);

        return duration;
    }

    private static void onScanCompleted(String path, Uri uri) {
        SLogger.d("Scan completed, path:" + path);
    }

    public static void refreshGallery(Context context, File file) {
        if (file == null) return;

        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, MediaUtils::onScanCompleted);

        // Below Android 11 the legacy scan broadcast is sent as well as the scanner request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Uri uri = Uri.fromFile(file);
            if (uri != null) context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }

        SLogger.d("Notify to refresh gallery, file path:" + file.getAbsolutePath());
    }


    /**
     * The gallery is refreshed only after a successful copy; a failed copy is logged and gives
     * false.
     */
    public static boolean saveToGallery(Context context, File srcFile, File destFile){
        if (FileUtils.copyFile(srcFile, destFile)) {
            SLogger.d("Saved to gallery completed, file path:" + destFile.getAbsolutePath());
            refreshGallery(context, destFile);
            return true;
        } else {
            SLogger.e("Cant save to gallery");
        }
        return false;
    }

}
