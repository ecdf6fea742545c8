package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PlaylistNameDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PlayListInfo save(PlaylistNameDialog dialog, String name) {
        PlayListInfo[] saved = new PlayListInfo[1];
        dialog.setListener(info -> saved[0] = info);
        dialog.show();
        ((EditText) dialog.findViewById(ViewIds.nameInput)).setText(name);
        dialog.findViewById(ViewIds.saveButton).performClick();
        assertFalse(dialog.isShowing());
        return saved[0];
    }

    private String storedName(long id) {
        List<PlayListInfo> lists = MediaRecordDb.queryPlayLists(activity, "_id=" + id, null);
        return lists.get(0).name;
    }

    @Test
    public void createsAPlaylistRowAndRenamesItInPlace() {
        PlayListInfo created = save(new PlaylistNameDialog(activity, ""), "Road trip");
        assertTrue(created.id > 0);
        assertEquals("Road trip", storedName(created.id));

        PlayListInfo renamed = save(new PlaylistNameDialog(activity, created, ""), "Night drive");
        assertEquals(created.id, renamed.id);
        assertEquals("Night drive", storedName(created.id));
    }

    @Test
    public void anEmptyNameKeepsTheDialogOpenAndStoresNothing() {
        PlaylistNameDialog dialog = new PlaylistNameDialog(activity, "");
        dialog.show();
        dialog.findViewById(ViewIds.saveButton).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(MediaRecordDb.getAllPlayLists(activity).isEmpty());
    }
}
