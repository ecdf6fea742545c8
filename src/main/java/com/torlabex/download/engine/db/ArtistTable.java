/*
 * Defines the artist table for the content provider: a content Uri under the shared authority, a
 * projection listing its eleven columns, and the CREATE TABLE statement that createTable runs on a
 * SQLiteDatabase.
 */
package com.torlabex.download.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

public abstract class ArtistTable implements BaseColumns {
    /**
     * Artist table Uri.
     */
    public static final Uri contentUri = Uri.parse("content://" + BaseConstants.AUTHORITY + "/artist");

    /**
     * The projection for all of the columns for an artist.
     */
    public static String[] projection = {
            _ID,
            "apple_artist_id",
            "name",
            "artist_key",
            "number_of_albums",
            "number_of_tracks",
            "artist_url",
            "update_time",
            "create_time",
            "is_favorite",
            "source_type"
    };

    /**
     * Column order here is not the projection order, which only matters for readers that use
     * positions instead of names. Keep both lists in step when adding a column.
     */
    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS leaves an existing artist table as it is, so schema changes made here do
        // not reach databases created earlier.
        sb.append("create table IF NOT EXISTS artist(");
        sb.append(_ID).append(" integer primary key,");
        sb.append("apple_artist_id").append(" text,");
        sb.append("name").append(" text,");
        sb.append("artist_key").append(" text,");
        // number_of_albums defaults to 0, while number_of_tracks has no default and stays null
        // when an insert omits it.
        sb.append("number_of_albums").append(" integer DEFAULT 0,");
        sb.append("number_of_tracks").append(" integer,");
        sb.append("update_time").append(" long,");
        sb.append("create_time").append(" long,");
        sb.append("is_favorite").append(" integer,");
        sb.append("source_type").append(" text,");
        sb.append("artist_url").append(" text)");

        return sb.toString();
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }
}
