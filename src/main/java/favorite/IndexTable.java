package favorite;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The favorite_index table of music.db (created by MusicDBProvider) and its content URI.
 */
public final class IndexTable {
  public static final String TABLE = "favorite_index";
  public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/" + TABLE);

  private IndexTable() {
  }

  public static void createTable(SQLiteDatabase db) {
    db.execSQL("create table IF NOT EXISTS " + TABLE + "(_id integer primary key autoincrement, item_type text, item_id text, position integer)");
  }
}
