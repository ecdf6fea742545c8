package radio;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The radio_country table of music.db (created by MusicDBProvider) and its content URI.
 */
public final class CountryTable {
  public static final String TABLE = "radio_country";
  public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/" + TABLE);

  private CountryTable() {
  }

  public static void createTable(SQLiteDatabase db) {
    db.execSQL("create table IF NOT EXISTS " + TABLE + "(_id integer primary key autoincrement, code text, name text, station_count integer, update_time long)");
  }
}
