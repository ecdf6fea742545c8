package com.torlabex.download.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The song table of music.db (created by MusicDBProvider) and its content URI.
 */
public final class SongTable {
    public static final String TABLE = "song";
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/" + TABLE);

    private SongTable() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS " + TABLE + "(_id integer primary key autoincrement, title text, artist text, album text, duration_ms long, source_url text, add_time long)");
    }
}
