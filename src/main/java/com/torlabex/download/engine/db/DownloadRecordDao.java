package com.torlabex.download.engine.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads and writes the download records (DownloadTable) through the app's content provider.
 */
public class DownloadRecordDao {
    private static final Gson GSON = new Gson();

    static ContentValues toValues(DownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("source_url", item.sourceWebSite);
        values.put("download_url", item.getDownloadUrl());
        values.put("title", item.title);
        values.put("video_id", item.videoId);
        values.put("poster_url", item.posterUrl);
        values.put("duration", item.duration);
        Resolution resolution = item.getResolution();
        values.put("resolution", resolution == null ? null : resolution.name());
        values.put("media_format", item.downloadMediaFormat == null ? null : GSON.toJson(item.downloadMediaFormat));
        values.put("extra_data", GSON.toJson(item.mExtraData));
        values.put("download_status", item.downloadStatus);
        values.put("download_progress", item.downloadProgress);
        values.put("file_path", item.getDownloadedFilePath());
        values.put("file_size", item.getFileSize());
        values.put("create_time", item.createTime > 0 ? item.createTime : System.currentTimeMillis());
        return values;
    }

    /**
     * Adds the record and returns its id (-1 when it could not be added).
     */
    public static long insert(Context context, DownloadItem item) {
        Uri uri = context.getContentResolver().insert(DownloadTable.CONTENT_URI, toValues(item));
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    public static void update(Context context, long id, ContentValues values) {
        context.getContentResolver().update(DownloadTable.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(id)});
    }

    public static void update(Context context, String where, String[] whereArgs, ContentValues values) {
        context.getContentResolver().update(DownloadTable.CONTENT_URI, values, where, whereArgs);
    }

    /**
     * Writes the whole item over its record.
     */
    public static void updateItem(Context context, DownloadItem item) {
        update(context, item.id, toValues(item));
    }

    public static void updateStatus(Context context, DownloadItem item, int status) {
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        update(context, item.id, values);
    }

    public static List<DownloadItem> query(Context context, String where, String[] whereArgs) {
        return query(context, where, whereArgs, "create_time DESC");
    }

    private static List<DownloadItem> query(Context context, String where, String[] whereArgs, String order) {
        List<DownloadItem> items = new ArrayList<>();
        Cursor c = context.getContentResolver().query(DownloadTable.CONTENT_URI, DownloadTable.projection, where, whereArgs, order);
        if (c == null) {
            return items;
        }
        try {
            while (c.moveToNext()) {
                items.add(readItem(c));
            }
        } finally {
            c.close();
        }
        return items;
    }

    /**
     * The record of the id; id -1 asks for the next record still waiting (status 0, or -1 after a
     * first failure), the first queued first.
     */
    public static DownloadItem queryItem(Context context, long id) {
        List<DownloadItem> items = id == -1 ? query(context, "download_status IN (?,?)", new String[]{"0", "-1"}, "_id")
                : query(context, "_id=?", new String[]{String.valueOf(id)});
        return items.isEmpty() ? null : items.get(0);
    }

    public static List<DownloadItem> queryBySourceUrl(Context context, String sourceUrl) {
        return query(context, "source_url=?", new String[]{String.valueOf(sourceUrl)});
    }

    /**
     * True when a record of the item's download link exists, whatever its status.
     */
    public static boolean exists(Context context, DownloadItem item) {
        return !TextUtils.isEmpty(item.getDownloadUrl())
                && !query(context, "download_url=?", new String[]{item.getDownloadUrl()}).isEmpty();
    }

    /**
     * True when the item's link was downloaded and its file is still there.
     */
    public static boolean isDownloaded(Context context, DownloadItem item) {
        if (TextUtils.isEmpty(item.getDownloadUrl())) {
            return false;
        }
        for (DownloadItem record : query(context, "download_url=? AND download_status=3", new String[]{item.getDownloadUrl()})) {
            String path = record.getDownloadedFilePath();
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True unless the page was downloaded in this resolution and its file is still there.
     */
    public static boolean isNotDownloaded(Context context, String sourceUrl, Resolution resolution) {
        for (DownloadItem record : query(context, "source_url=? AND download_status=3", new String[]{String.valueOf(sourceUrl)})) {
            String path = record.getDownloadedFilePath();
            if (record.getResolution() == resolution && !TextUtils.isEmpty(path) && new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    private static DownloadItem readItem(Cursor c) {
        DownloadItem item = new DownloadItem(c.getString(c.getColumnIndexOrThrow("source_url")));
        item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        item.title = c.getString(c.getColumnIndexOrThrow("title"));
        item.videoId = c.getString(c.getColumnIndexOrThrow("video_id"));
        item.posterUrl = c.getString(c.getColumnIndexOrThrow("poster_url"));
        item.duration = c.getInt(c.getColumnIndexOrThrow("duration"));
        item.downloadStatus = c.getInt(c.getColumnIndexOrThrow("download_status"));
        item.downloadProgress = c.getInt(c.getColumnIndexOrThrow("download_progress"));
        item.createTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
        String resolution = c.getString(c.getColumnIndexOrThrow("resolution"));
        item.resolution = TextUtils.isEmpty(resolution) ? null : Resolution.parseResolution(resolution);
        String format = c.getString(c.getColumnIndexOrThrow("media_format"));
        if (!TextUtils.isEmpty(format)) {
            item.downloadMediaFormat = GSON.fromJson(format, MediaFormat.class);
            item.downloadMediaFormat.localFilePath = c.getString(c.getColumnIndexOrThrow("file_path"));
            long size = c.getLong(c.getColumnIndexOrThrow("file_size"));
            if (size > 0) {
                item.downloadMediaFormat.fileSize = size;
            }
        }
        String extra = c.getString(c.getColumnIndexOrThrow("extra_data"));
        if (!TextUtils.isEmpty(extra)) {
            HashMap<String, Object> map = GSON.fromJson(extra, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            if (map != null) {
                item.mExtraData.putAll(map);
            }
        }
        return item;
    }
}
