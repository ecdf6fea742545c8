package radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvalia.music.base.db.PRadioInfo;
import com.galvalia.music.base.thirdapi.TRadioInfo;
import com.torlabex.whatsapp.sticker.base.BaseConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import database.BaseDBProvider;

/**
 * The radio screens' store: the user's own stations and one row per recently played radio, newest
 * first.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioQueryHelperTest {
    /** The app's provider over a database holding only the radio table. */
    public static class RadioProvider extends BaseDBProvider {
        private SQLiteOpenHelper helper;

        @Override
        protected SQLiteOpenHelper getDbHelper() {
            if (helper == null) {
                helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        RadioConstants.createTable(db);
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
            return helper;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = BaseConstants.AUTHORITY;
        Robolectric.buildContentProvider(RadioProvider.class).create(info);
    }

    private static TRadioInfo radio(String id, String title) {
        TRadioInfo info = new TRadioInfo();
        info.radioId = id;
        info.title = title;
        return info;
    }

    @Test
    public void stationsAreAddedEditedAndDeletedByTheirRowId() {
        PRadioInfo rock = new PRadioInfo();
        rock.name = "Rock";
        RadioQueryHelper.addStation(context, rock);
        PRadioInfo jazz = new PRadioInfo();
        jazz.name = "Jazz";
        RadioQueryHelper.addStation(context, jazz);
        assertTrue(rock.id > 0 && jazz.id > rock.id);

        rock.name = "Hard rock";
        RadioQueryHelper.updateStation(context, rock);
        RadioQueryHelper.deleteStation(context, jazz.id);

        List stations = RadioQueryHelper.queryRadios(context, "radio_type=1", null);
        assertEquals(1, stations.size());
        assertEquals("Hard rock", ((PRadioInfo) stations.get(0)).name);
        assertEquals(rock.id, ((PRadioInfo) stations.get(0)).id);
    }

    @Test
    public void aReplayedRadioKeepsOneRowAndMovesToTheFront() throws Exception {
        RadioQueryHelper.saveRecentRadio(context, radio("a", "First"));
        Thread.sleep(5);
        RadioQueryHelper.recordQuery(context, radio("b", "Second"));
        Thread.sleep(5);
        RadioQueryHelper.saveRecentRadio(context, radio("a", "First again"));

        List recent = RadioQueryHelper.queryRadiosWithLimit(context, "radio_type=2", null, 5);
        assertEquals(2, recent.size());
        assertEquals("First again", ((TRadioInfo) recent.get(0)).title);
        assertEquals("b", ((TRadioInfo) recent.get(1)).radioId);
        assertEquals(1, RadioQueryHelper.queryRadiosWithLimit(context, "radio_type=2", null, 1).size());
    }
}
