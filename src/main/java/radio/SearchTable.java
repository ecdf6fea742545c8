package radio;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The radio_search table of music.db (created by MusicDBProvider) and its content URI.
 */
public final class SearchTable {
  public static final String TABLE = "radio_search";
  public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/" + TABLE);

  private SearchTable() {
  }

  public static void createTable(SQLiteDatabase db) {
    db.execSQL("create table IF NOT EXISTS " + TABLE + "(_id integer primary key autoincrement, query text, search_time long)");
  }
}
