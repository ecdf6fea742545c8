package com.torlabex.download.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The clip table of music.db (created by MusicDBProvider) and its content URI.
 */
public final class ClipTable {
    public static final String TABLE = "clip";
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/" + TABLE);

    private ClipTable() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS " + TABLE + "(_id integer primary key autoincrement, media_id long, start_ms long, end_ms long, path text, add_time long)");
    }
}
