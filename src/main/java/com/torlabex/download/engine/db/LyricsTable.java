package com.torlabex.download.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The lyrics table of music.db (created by MusicDBProvider) and its content URI.
 */
public final class LyricsTable {
    public static final String TABLE = "lyrics";
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/" + TABLE);

    private LyricsTable() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS " + TABLE + "(_id integer primary key autoincrement, media_key text, lyric_body text, source text, offset_ms long, update_time long)");
    }
}
