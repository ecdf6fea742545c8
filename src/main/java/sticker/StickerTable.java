package sticker;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The sticker table of music.db (created by MusicDBProvider) and its content URI.
 */
public final class StickerTable {
  public static final String TABLE = "sticker";
  public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/" + TABLE);

  private StickerTable() {
  }

  public static void createTable(SQLiteDatabase db) {
    db.execSQL("create table IF NOT EXISTS " + TABLE + "(_id integer primary key autoincrement, pack_id text, name text, path text, emojis text, add_time long)");
  }
}
