package ringtonedb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvalia.ringtone.mode.MusicRingtone;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved crops, newest first. A crop saved again under the same path replaces its row.
 */
public class MusicRingtoneDao {

    public static long insert(Context context, MusicRingtone ringtone) {
        long id = RingtoneDbHelper.get(context).getWritableDatabase()
                .insertWithOnConflict("music_ringtone", null, ringtone.buildContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        ringtone.id = id;
        context.getContentResolver().notifyChange(RingtoneDbUris.MUSIC_RINGTONE, null);
        return id;
    }

    public static int delete(Context context, String path) {
        int count = RingtoneDbHelper.get(context).getWritableDatabase()
                .delete("music_ringtone", "path = ?", new String[]{path});
        context.getContentResolver().notifyChange(RingtoneDbUris.MUSIC_RINGTONE, null);
        return count;
    }

    public static List<MusicRingtone> query(Context context, String selection, String[] selectionArgs) {
        List<MusicRingtone> list = new ArrayList<>();
        try (Cursor c = RingtoneDbHelper.get(context).getReadableDatabase().query("music_ringtone", null,
                selection, selectionArgs, null, null, "update_time DESC")) {
            while (c.moveToNext()) {
                MusicRingtone mr = new MusicRingtone();
                mr.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                mr.trackName = c.getString(c.getColumnIndexOrThrow("name"));
                mr.artist = c.getString(c.getColumnIndexOrThrow("artist"));
                mr.duration = c.getInt(c.getColumnIndexOrThrow("duration"));
                mr.cover = c.getString(c.getColumnIndexOrThrow("cover"));
                mr.path = c.getString(c.getColumnIndexOrThrow("path"));
                list.add(mr);
            }
        }
        return list;
    }
}
