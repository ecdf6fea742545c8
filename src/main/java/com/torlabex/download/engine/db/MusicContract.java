package com.torlabex.download.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The music_item table: every song and video of the library, its playlists' items and the
 * downloaded files.
 */
public abstract class MusicContract implements BaseColumns {
    public static final String TABLE_NAME = "music_item";

    public static final Uri musicUri = buildAuthorityUri(BaseConstants.AUTHORITY);
    public static final Uri CONTENT_URI = musicUri;
    public static final Uri contentUri = musicUri;
    public static final Uri musicItemUri = musicUri;
    /**
     * Listeners of liked videos watch the same table.
     */
    public static final Uri likedVideoUri = musicUri;
    /**
     * The key under which changes of the table are scheduled to listeners.
     */
    public static final Uri defaultKey = musicUri;

    /**
     * Every column that readMusicItems reads.
     */
    public static String[] musicColumns = {
            _ID,
            "play_list_id",
            "yt_video_id",
            "isrc",
            "source_website_url",
            "device_media_id",
            "title",
            "album_id",
            "artist_id",
            "third_track_id",
            "album_name",
            "singer",
            "track",
            "media_type",
            "download_status",
            "genres",
            "poster",
            "duration",
            "duration_ms",
            "size",
            "file_path",
            "resolution",
            "release_date",
            "folder",
            "is_podcast",
            "is_hidden",
            "is_watched",
            "create_time_1",
            "create_time",
            "update_time",
            "play_count",
            "order_index",
            "src",
            "src_type",
            "video_source_id",
            "tb_id",
            "season_num",
            "episode_num",
            "metadata_updated",
            "metadata",
            "unique_id",
            "syn_status",
            "last_modify_time"
    };

    public static String[] projection = musicColumns;

    public static Uri buildAuthorityUri(String authority) {
        return Uri.parse("content://" + authority + "/" + TABLE_NAME);
    }

    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table IF NOT EXISTS " + TABLE_NAME + "(");
        sb.append(_ID).append(" integer primary key,");
        for (String col : musicColumns) {
            if (_ID.equals(col)) {
                continue;
            }
            sb.append(col).append(columnType(col)).append(",");
        }
        sb.setLength(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    private static String columnType(String col) {
        switch (col) {
            case "play_list_id":
            case "device_media_id":
            case "size":
            case "create_time_1":
            case "create_time":
            case "update_time":
            case "tb_id":
            case "last_modify_time":
                return " long";
            case "media_type":
            case "download_status":
            case "duration_ms":
            case "is_podcast":
            case "is_hidden":
            case "is_watched":
            case "play_count":
            case "order_index":
            case "src_type":
            case "video_source_id":
            case "season_num":
            case "episode_num":
            case "metadata_updated":
            case "syn_status":
                return " integer DEFAULT 0";
            default:
                return " text";
        }
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }
}
