package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elrelor.R;
import com.elrelor.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The home screen's tabs list what the library holds. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    static final String[] MEDIA_PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
    private final Application app = RuntimeEnvironment.getApplication();

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until the text shows under the view (background queries post their results). */
    public static TextView waitForText(View root, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        TextView found = null;
        while (found == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            found = findText(root, text);
            Thread.sleep(20);
        }
        return found;
    }

    public static void addSong(Application app, String track, String singer) throws Exception {
        File file = new File(app.getFilesDir(), track + ".mp3");
        new FileOutputStream(file).close();
        ContentValues values = new ContentValues();
        values.put("track", track);
        values.put("title", track);
        values.put("singer", singer);
        values.put("file_path", file.getAbsolutePath());
        values.put("media_type", 2);
        values.put("download_status", 1);
        app.getContentResolver().insert(MusicContract.contentUri, values);
    }

    private View showTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        TabLayout tabs = home.getView().findViewById(R.id.status_tabs);
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        ShadowDialog.reset();
    }

    @Test
    public void downloadedTabListsTheSongsInTheLibrary() throws Exception {
        shadowOf(app).grantPermissions(MEDIA_PERMISSIONS);
        addSong(app, "Tide", "Ona");

        View root = showTab(2);

        assertNotNull(waitForText(root, "Tide"));
    }

    /** A song row's menu adds the song to the playlist the user ticks in the picker. */
    @Test
    public void songMenuAddsTheSongToAPickedPlaylist() throws Exception {
        shadowOf(app).grantPermissions(MEDIA_PERMISSIONS);
        addSong(app, "Tide", "Ona");
        PlayListInfo road = new PlayListInfo();
        road.name = "Road";
        long roadId = MediaRecordDb.insertPlayList(app, road);
        View root = showTab(2);
        View row = (View) waitForText(root, "Tide").getParent().getParent();

        row.findViewById(R.id.menu_button).performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.add_to_playlist_action).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        View pickerRoot = picker.getWindow().getDecorView();
        ((View) waitForText(pickerRoot, "Road").getParent().getParent()).performClick();
        picker.findViewById(R.id.ok_button).performClick();
        idle();

        List<MusicItemInfo> songs = MediaRecordDb.getMusicItems(app, "play_list_id=" + roadId, null);
        assertEquals(1, songs.size());
        assertEquals("Tide", songs.get(0).getTrack());
        assertFalse(picker.isShowing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
