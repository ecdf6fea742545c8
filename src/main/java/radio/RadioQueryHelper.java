package radio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galvalia.music.base.db.PRadioInfo;
import com.galvalia.music.base.thirdapi.TRadioInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the radio table: the user's stations and the recently played radios.
 */
public final class RadioQueryHelper {
    private RadioQueryHelper() {
    }

    public static List query(Context context, String selection, String[] args) {
        return queryRadiosWithLimit(context, selection, args, 0);
    }

    public static List queryRadios(Context context, String selection, String[] args) {
        return queryRadiosWithLimit(context, selection, args, 0);
    }

    /** Newest first; a limit of 0 or less returns every row. */
    public static List queryRadiosWithLimit(Context context, String selection, String[] args, int limit) {
        List ret = new ArrayList();
        String order = "update_time DESC" + (limit > 0 ? " LIMIT " + limit : "");
        try (Cursor c = context.getContentResolver().query(RadioConstants.RADIO_CHANGED,
                new String[]{"_id", "radio_type", "data"}, selection, args, order)) {
            while (c != null && c.moveToNext()) {
                if (c.getInt(1) == 1) {
                    PRadioInfo info = new Gson().fromJson(c.getString(2), PRadioInfo.class);
                    info.id = c.getLong(0);
                    ret.add(info);
                } else {
                    ret.add(new Gson().fromJson(c.getString(2), TRadioInfo.class));
                }
            }
        }
        return ret;
    }

    public static void addStation(Context context, PRadioInfo info) {
        Uri uri = context.getContentResolver().insert(RadioConstants.RADIO_CHANGED, info.buildContentValues());
        if (uri != null) {
            info.id = Long.parseLong(uri.getLastPathSegment());
        }
    }

    public static void updateStation(Context context, PRadioInfo info) {
        context.getContentResolver().update(RadioConstants.RADIO_CHANGED, info.buildContentValues(), "_id=?", new String[]{String.valueOf(info.id)});
    }

    public static void deleteStation(Context context, long id) {
        context.getContentResolver().delete(RadioConstants.RADIO_CHANGED, "_id=?", new String[]{String.valueOf(id)});
    }

    /** Moves a station to the front of the recent order. */
    public static void markPlayed(Context context, PRadioInfo info) {
        ContentValues values = new ContentValues();
        values.put("update_time", System.currentTimeMillis());
        context.getContentResolver().update(RadioConstants.RADIO_CHANGED, values, "_id=?", new String[]{String.valueOf(info.id)});
    }

    /** Keeps one recent row per radio: an existing one is refreshed, else one is added. */
    public static void saveRecentRadio(Context context, TRadioInfo info) {
        ContentValues values = info.buildContentValues();
        int updated = context.getContentResolver().update(RadioConstants.RADIO_CHANGED, values,
                "radio_type=2 AND radio_key=?", new String[]{info.getKey()});
        if (updated == 0) {
            context.getContentResolver().insert(RadioConstants.RADIO_CHANGED, values);
        }
    }

    public static void recordQuery(Context context, TRadioInfo info) {
        saveRecentRadio(context, info);
    }
}
