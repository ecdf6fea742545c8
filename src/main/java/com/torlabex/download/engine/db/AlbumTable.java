/*
 * Defines the album table for the content provider: a content Uri under the shared authority, a
 * projection naming every column, and the CREATE TABLE statement that createTable runs on a
 * SQLiteDatabase.
 */
package com.torlabex.download.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

public abstract class AlbumTable implements BaseColumns {
    /**
     * Album table Uri.
     */
    public static final Uri contentUri = Uri.parse("content://" + BaseConstants.AUTHORITY + "/album");

    /**
     * The projection for all of the columns for an album.
     */
    public static String[] projection = {_ID, "album_id", "name", "artist", "artist_id",
            "numsongs", "release_date", "album_key", "album_url", "update_time", "create_time", "is_favorite", "source_type"};

    /**
     * Builds the statement one column at a time, in an order that differs from projection. A
     * column added here must also be added to projection, or queries using it will not return it.
     */
    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        // Because of IF NOT EXISTS, running this on a database that already has the table changes
        // nothing, so columns added here later are not created by this call.
        sb.append("create table IF NOT EXISTS album(");
        sb.append(_ID).append(" integer primary key,");
        sb.append("album_id").append(" text,");
        sb.append("name").append(" text,");
        sb.append("artist").append(" text,");
        sb.append("source_type").append(" text,");
        sb.append("artist_id").append(" text,");
        sb.append("numsongs").append(" integer DEFAULT 0,");
        sb.append("release_date").append(" text,");
        sb.append("album_key").append(" text,");
        sb.append("update_time").append(" long,");
        sb.append("create_time").append(" long,");
        sb.append("is_favorite").append(" integer,");
        // The last column closes the parenthesis in place of the trailing comma, so a new column
        // appended after it must take over the ')'.
        sb.append("album_url").append(" text)");

        return sb.toString();
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }
}
