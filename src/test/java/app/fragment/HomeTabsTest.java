package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The home screen's tabs list what the library holds. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    public static final String[] MEDIA_PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
    private final Application app = RuntimeEnvironment.getApplication();

    public static TextView findText(View view, String text) {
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
        TestSupport.waitFor(() -> findText(root, text) != null);
        return findText(root, text);
    }

    private static ActivityController<MainActivity> home;

    /** Closes the home screen a test opened, so its lists stop listening to library changes. */
    public static void closeHome() {
        if (home != null) {
            home.pause().stop().destroy();
            home = null;
        }
    }

    public static MainActivity showTab(int tab) {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        TabLayout tabs = home.getView().findViewById(R.id.status_tabs);
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @After
    public void tearDown() {
        ShadowDialog.reset();
        closeHome();
    }

    @Test
    public void downloadedTabListsTheSongsInTheLibrary() throws Exception {
        shadowOf(app).grantPermissions(MEDIA_PERMISSIONS);
        TestSupport.addLocalMedia("Tide.mp3", "Tide", "singer", "Ona", "download_status", 1);

        View root = showTab(2).getWindow().getDecorView();

        assertNotNull(waitForText(root, "Tide"));
    }

    /** A song row's menu adds the song to the playlist the user ticks in the picker. */
    @Test
    public void songMenuAddsTheSongToAPickedPlaylist() throws Exception {
        shadowOf(app).grantPermissions(MEDIA_PERMISSIONS);
        TestSupport.addLocalMedia("Tide.mp3", "Tide", "singer", "Ona", "download_status", 1);
        PlayListInfo road = new PlayListInfo();
        road.name = "Road";
        long roadId = MediaRecordDb.insertPlayList(app, road);
        View root = showTab(2).getWindow().getDecorView();
        View row = (View) waitForText(root, "Tide").getParent().getParent();

        row.findViewById(R.id.menu_button).performClick();
        idle();
        dialogWith(R.id.add_to_playlist_action).findViewById(R.id.add_to_playlist_action).performClick();
        idle();
        Dialog picker = dialogWith(R.id.ok_button);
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

    /** The newest showing dialog that holds the view (a prompt of the home may show beside it). */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** A playlist's options on the Playlists tab delete it after the user confirms. */
    @Test
    public void playlistOptionsDeleteThePlaylist() throws Exception {
        shadowOf(app).grantPermissions(MEDIA_PERMISSIONS);
        PlayListInfo road = new PlayListInfo();
        road.name = "Road";
        MediaRecordDb.insertPlayList(app, road);
        View root = showTab(1).getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.recycler_id);
        View[] found = new View[1];
        TestSupport.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return (found[0] = findText(list, "Road")) != null;
        });
        View row = found[0];
        while (row.getId() != R.id.root_view) {
            row = (View) row.getParent();
        }

        row.findViewById(R.id.menu_button).performClick();
        idle();
        dialogWith(R.id.delete_item).findViewById(R.id.delete_item).performClick();
        idle();
        ((AlertDialog) dialogWith(android.R.id.button1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, MediaRecordDb.queryPlayLists(app, "name='Road'", null).size());
    }
}
