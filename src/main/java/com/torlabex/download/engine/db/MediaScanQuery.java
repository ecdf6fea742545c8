package com.torlabex.download.engine.db;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's videos and music from the media store for the library scan.
 */
public final class MediaScanQuery {

    private MediaScanQuery() {
    }

    /** Videos (media type 0) whose media store id is above lastId. */
    public static List<MusicItemInfo> queryVideoItems(Context context, long lastId) {
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastId, 0);
    }

    /** Music (media type 2) whose media store id is above lastId. */
    public static List<MusicItemInfo> queryMusicItems(Context context, long lastId) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, lastId, 2);
    }

    public static boolean isHiddenItem(MusicItemInfo item) {
        return MediaRecordDb.isHiddenKey(item.videoSourceId, item.src);
    }

    /** The video's size as "WxH", or null when it cannot be read. */
    public static String getResolution(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
                return null;
            }
            return width + "x" + height;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static List<MusicItemInfo> query(Context context, Uri uri, long lastId, int mediaType) {
        List<MusicItemInfo> items = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.ARTIST};
        try (Cursor c = context.getContentResolver().query(uri, projection, MediaStore.MediaColumns._ID + ">?",
                new String[]{String.valueOf(lastId)}, MediaStore.MediaColumns._ID + " ASC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(1);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                MusicItemInfo item = new MusicItemInfo();
                item.deviceMediaId = c.getLong(0);
                item.localFilePath = path;
                item.src = path;
                item.title = TextUtils.isEmpty(c.getString(2)) ? new File(path).getName() : c.getString(2);
                item.size = c.getLong(3);
                item.artist = c.getString(4);
                item.folder = new File(path).getParent();
                item.mediaType = mediaType;
                items.add(item);
            }
        } catch (RuntimeException ignored) {
            // no media store or no permission: nothing new
        }
        return items;
    }
}
