/*
 * Defines the chapter table for the content provider: a content Uri, a projection, and the CREATE
 * TABLE statement that createTable runs. Rows are tied to a media item through src and src_type.
 */
package com.torlabex.download.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

public abstract class ChapterTable implements BaseColumns {
    /**
     * Chapter table Uri.
     */
    public static final Uri contentUri = Uri.parse("content://" + BaseConstants.AUTHORITY + "/chapter");

    /**
     * The projection for all of the columns for a chapter.
     */
    public static String[] projection = {
            _ID,
            // source
            "src",
            "src_type",
            "title",
            "item_type",
            "start_time"
    };

    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table IF NOT EXISTS chapter(");
        sb.append(_ID).append(" integer primary key,");
        sb.append("src").append(" text,");
        // src_type and item_type default to 0. ChapterDao never writes item_type, so its inserts
        // always store 0 there.
        sb.append("src_type").append(" integer DEFAULT 0,");
        sb.append("title").append(" text,");
        sb.append("item_type").append(" integer DEFAULT 0,");
        // start_time is a plain integer; ChapterDao reads it with getInt.
        sb.append("start_time").append(" integer)");

        return sb.toString();
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }
}
