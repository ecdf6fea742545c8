package radio;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The radio_recent table of music.db (created by MusicDBProvider) and its content URI.
 */
public final class RecentTable {
  public static final String TABLE = "radio_recent";
  public static final Uri CONTENT_URI = Uri.parse("content://" + BaseConstants.AUTHORITY + "/" + TABLE);

  private RecentTable() {
  }

  public static void createTable(SQLiteDatabase db) {
    db.execSQL("create table IF NOT EXISTS " + TABLE + "(_id integer primary key autoincrement, station_id text, name text, url text, cover text, play_time long)");
  }
}
