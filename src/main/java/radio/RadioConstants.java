package radio;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * The radio table of music.db (created by MusicDBProvider): the user's own stations (radio_type 1,
 * PRadioInfo) and the recently played radios (radio_type 2, TRadioInfo), each stored as JSON in
 * data. Changes are announced on its content URI.
 */
public final class RadioConstants {
    public static final String TABLE = "radio";
    public static final Uri RADIO_CHANGED = Uri.parse("content://" + BaseConstants.AUTHORITY + "/" + TABLE);
    public static final String STATIONS_CHANGED_ACTION = RADIO_CHANGED.toString();

    private RadioConstants() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS " + TABLE + "(_id integer primary key autoincrement, radio_type integer, radio_key text, data text, update_time long)");
    }
}
