package ringtonedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrelor.R;
import com.galvalia.ringtone.mode.Ringtone;
import com.galvalia.ringtone.mode.RingtoneCategory;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The ringtone database: the catalogue (categories and ringtones, loaded once from the bundled
 * res/raw/ringtone_catalogue.json) with each ringtone's favourite flag and downloaded file, and the
 * user's own crops (music_ringtone, the columns of MusicRingtone.buildContentValues).
 */
public class RingtoneDbHelper extends SQLiteOpenHelper {
    private static RingtoneDbHelper instance;
    private final Context context;

    private RingtoneDbHelper(Context context) {
        super(context, "ringtone.db", null, 1);
        this.context = context;
    }

    public static synchronized RingtoneDbHelper get(Context context) {
        if (instance == null) {
            instance = new RingtoneDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category (category_id TEXT PRIMARY KEY, name TEXT, img TEXT)");
        db.execSQL("CREATE TABLE ringtone (id INTEGER PRIMARY KEY, category_id TEXT, name TEXT, duration INTEGER,"
                + " type TEXT, url TEXT, img_path TEXT, author TEXT, author_url TEXT, cc TEXT, cc_url TEXT,"
                + " file_path TEXT, favorite INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE music_ringtone (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, artist TEXT,"
                + " duration INTEGER, cover TEXT, path TEXT UNIQUE, update_time INTEGER)");
        loadCatalogue(db);
    }

    private void loadCatalogue(SQLiteDatabase db) {
        Catalogue catalogue;
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.ringtone_catalogue),
                StandardCharsets.UTF_8)) {
            catalogue = new Gson().fromJson(reader, Catalogue.class);
        } catch (Exception e) {
            return;
        }
        for (RingtoneCategory c : catalogue.categories) {
            ContentValues values = new ContentValues();
            values.put("category_id", c.categoryId);
            values.put("name", c.name);
            values.put("img", c.img);
            db.insert("category", null, values);
        }
        for (Ringtone r : catalogue.ringtones) {
            ContentValues values = new ContentValues();
            values.put("id", r.id);
            values.put("category_id", r.categoryId);
            values.put("name", r.name);
            values.put("duration", r.duration);
            values.put("type", r.type);
            values.put("url", r.url);
            values.put("img_path", r.imgPath);
            values.put("author", r.author);
            values.put("author_url", r.authorUrl);
            values.put("cc", r.cc);
            values.put("cc_url", r.ccUrl);
            db.insert("ringtone", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static class Catalogue {
        List<RingtoneCategory> categories;
        List<Ringtone> ringtones;
    }
}
