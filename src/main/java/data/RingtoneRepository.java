package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvalia.ringtone.mode.Ringtone;
import com.galvalia.ringtone.mode.RingtoneCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ringtonedb.RingtoneDbHelper;

/**
 * The ringtone catalogue with each ringtone's favourite flag and downloaded file.
 */
public class RingtoneRepository {

    /** Categories in catalogue order, with their ringtone counts; the list may be modified. */
    public static List<RingtoneCategory> getCategories(Context context) {
        List<RingtoneCategory> list = new ArrayList<>();
        try (Cursor c = db(context).rawQuery("SELECT c.rowid, c.category_id, c.name, c.img, COUNT(r.id) FROM category c"
                + " LEFT JOIN ringtone r ON r.category_id = c.category_id GROUP BY c.category_id ORDER BY c.rowid", null)) {
            while (c.moveToNext()) {
                RingtoneCategory category = new RingtoneCategory();
                category.id = c.getLong(0);
                category.categoryId = c.getString(1);
                category.name = c.getString(2);
                category.img = c.getString(3);
                category.itemCount = c.getInt(4);
                list.add(category);
            }
        }
        return list;
    }

    public static List<Ringtone> getRingtones(Context context, String categoryId) {
        return query(context, "category_id = ?", new String[]{categoryId}, "id");
    }

    public static List<Ringtone> getFavorites(Context context) {
        return query(context, "favorite = 1", null, "id");
    }

    /** Ringtones whose name contains the keyword, ignoring case. */
    public static List<Ringtone> search(Context context, String keyword) {
        return query(context, "name LIKE ? ESCAPE '\\'",
                new String[]{"%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"}, "name");
    }

    public static List<Ringtone> query(Context context, String selection, String[] selectionArgs, String orderBy) {
        List<Ringtone> list = new ArrayList<>();
        try (Cursor c = db(context).query("ringtone", null, selection, selectionArgs, null, null, orderBy)) {
            while (c.moveToNext()) {
                Ringtone r = new Ringtone();
                r.id = c.getLong(c.getColumnIndexOrThrow("id"));
                r.categoryId = c.getString(c.getColumnIndexOrThrow("category_id"));
                r.name = c.getString(c.getColumnIndexOrThrow("name"));
                r.duration = c.getInt(c.getColumnIndexOrThrow("duration"));
                r.type = c.getString(c.getColumnIndexOrThrow("type"));
                r.url = c.getString(c.getColumnIndexOrThrow("url"));
                r.imgPath = c.getString(c.getColumnIndexOrThrow("img_path"));
                r.author = c.getString(c.getColumnIndexOrThrow("author"));
                r.authorUrl = c.getString(c.getColumnIndexOrThrow("author_url"));
                r.cc = c.getString(c.getColumnIndexOrThrow("cc"));
                r.ccUrl = c.getString(c.getColumnIndexOrThrow("cc_url"));
                r.filePath = c.getString(c.getColumnIndexOrThrow("file_path"));
                list.add(r);
            }
        }
        return list;
    }

    public static boolean isFavorite(Context context, long id) {
        try (Cursor c = db(context).query("ringtone", new String[]{"favorite"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    public static void setFavorite(Context context, long id, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite ? 1 : 0);
        update(context, id, values);
    }

    public static void markDownloaded(Context context, Ringtone ringtone, File file) {
        ContentValues values = new ContentValues();
        values.put("file_path", file == null ? null : file.getAbsolutePath());
        update(context, ringtone.id, values);
    }

    private static void update(Context context, long id, ContentValues values) {
        db(context).update("ringtone", values, "id = ?", new String[]{String.valueOf(id)});
        context.getContentResolver().notifyChange(RingtoneConfig.REFRESH_KEY, null);
    }

    private static SQLiteDatabase db(Context context) {
        return RingtoneDbHelper.get(context).getWritableDatabase();
    }
}
