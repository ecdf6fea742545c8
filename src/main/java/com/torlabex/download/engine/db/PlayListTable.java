package com.torlabex.download.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The play_list table: own and third-party playlists.
 */
public abstract class PlayListTable implements BaseColumns {
    public static final Uri playListUri = Uri.parse("content://" + BaseConstants.AUTHORITY + "/play_list");
    public static final Uri CONTENT_URI = playListUri;

    /**
     * Unique ids of the playlists that the app keeps for itself.
     */
    public static final String DOWNLOAD_UNIQUE_ID = "download_playlist";
    public static final String DEVICE_MUSIC_UNIQUE_ID = "device_music_playlist";
    public static final String RESERVED_PLAYLIST_UNIQUE_ID = "reserved_playlist";

    public static String[] playListColumns = {
            _ID,
            "name",
            "description",
            "order_type",
            "order_index",
            "is_album",
            "yt_playlist_id",
            "source_type",
            "source_website_url",
            "number_songs",
            "snapshot",
            "create_time",
            "playlist_type",
            "unique_id",
            "syn_status",
            "last_modify_time"
    };

    public static String createPlayListTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table IF NOT EXISTS play_list(");
        sb.append(_ID).append(" integer primary key,");
        sb.append("name").append(" text,");
        sb.append("description").append(" text,");
        sb.append("order_type").append(" integer DEFAULT 0,");
        sb.append("order_index").append(" integer DEFAULT 0,");
        sb.append("is_album").append(" integer DEFAULT 0,");
        sb.append("yt_playlist_id").append(" text,");
        sb.append("source_type").append(" integer DEFAULT 0,");
        sb.append("source_website_url").append(" text,");
        sb.append("number_songs").append(" integer DEFAULT 0,");
        sb.append("snapshot").append(" text,");
        sb.append("create_time").append(" long,");
        sb.append("playlist_type").append(" integer DEFAULT 0,");
        sb.append("unique_id").append(" text,");
        sb.append("syn_status").append(" integer DEFAULT 0,");
        sb.append("last_modify_time").append(" long)");
        return sb.toString();
    }

    public static void createPlayListTable(SQLiteDatabase db) {
        db.execSQL(createPlayListTableSql());
    }
}
