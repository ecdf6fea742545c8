package com.torlabex.download.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The download table: one row per download, its page, link, chosen format, status and file.
 * download_status: 0 downloading, 1 resumed, 2 failed, 3 completed.
 */
public abstract class DownloadTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/download");

    public static String[] projection = {
            _ID,
            "source_url",
            "download_url",
            "title",
            "video_id",
            "poster_url",
            "duration",
            "resolution",
            "media_format",
            "extra_data",
            "download_status",
            "download_progress",
            "file_path",
            "file_size",
            "create_time"
    };

    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table IF NOT EXISTS download(");
        sb.append(_ID).append(" integer primary key,");
        sb.append("source_url").append(" text,");
        sb.append("download_url").append(" text,");
        sb.append("title").append(" text,");
        sb.append("video_id").append(" text,");
        sb.append("poster_url").append(" text,");
        sb.append("duration").append(" integer DEFAULT 0,");
        sb.append("resolution").append(" text,");
        sb.append("media_format").append(" text,");
        sb.append("extra_data").append(" text,");
        sb.append("download_status").append(" integer DEFAULT 0,");
        sb.append("download_progress").append(" integer DEFAULT 0,");
        sb.append("file_path").append(" text,");
        sb.append("file_size").append(" long DEFAULT 0,");
        sb.append("create_time").append(" long)");
        return sb.toString();
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }
}
