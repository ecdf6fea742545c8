package com.torlabex.download.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The subtitle table of music.db (created by MusicDBProvider) and its content URI.
 */
public final class SubtitleTable {
    public static final String TABLE = "subtitle";
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/" + TABLE);

    private SubtitleTable() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS " + TABLE + "(_id integer primary key autoincrement, media_id long, language text, path text, url text, add_time long)");
    }
}
