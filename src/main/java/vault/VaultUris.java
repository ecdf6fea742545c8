package vault;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The vault table of the app's database (created by MusicDBProvider) and its content URI.
 */
public class VaultUris {
    public static final String TABLE = "vault";
    public static final Uri ROOT = Uri.parse("content://" + BaseConstants.AUTHORITY + "/" + TABLE);

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS " + TABLE + "(_id integer primary key autoincrement,"
                + " name text, path text, origin_path text, mime_type text, media_type integer,"
                + " size long, parent_id long DEFAULT -1, add_time long)");
    }
}
