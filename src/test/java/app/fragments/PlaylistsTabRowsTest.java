package app.fragments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.music.ui.FavoriteYTMPlaylistActivity;
import com.torlabex.music.ui.OfflineMusicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.fragment.HomeTabsTest;

/** The built-in rows of the home screen's Playlists tab open the library lists they name. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTabRowsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> opened;

    @After
    public void tearDown() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        HomeTabsTest.closeHome();
    }

    /** Taps the Playlists tab's row with the given name and opens the screen it starts. */
    private <T extends Activity> T openRow(String name, Class<T> type) throws Exception {
        MainActivity main = HomeTabsTest.showTab(1);
        RecyclerView list = main.findViewById(R.id.recycler_id);
        View[] row = new View[1];
        TestSupport.waitFor(() -> (row[0] = HomeTabsTest.findText(list, name)) != null);
        View root = row[0];
        while (root.getId() != R.id.root_view) {
            root = (View) root.getParent();
        }
        root.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        opened = screen;
        return screen.get();
    }

    /** "Offline music" lists the songs in the device's shared storage. */
    @Test
    public void offlineMusicRowListsTheDeviceSongs() throws Exception {
        shadowOf(app).grantPermissions(HomeTabsTest.MEDIA_PERMISSIONS);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TestSupport.addLocalMedia(new File(music, "Tide.mp3").getPath(), "Tide", "singer", "Ona", "download_status", 1);

        OfflineMusicActivity screen = openRow("Offline music", OfflineMusicActivity.class);

        assertNotNull(HomeTabsTest.waitForText(screen.getWindow().getDecorView(), "Tide"));
    }

    /** "Favorite playlists" shows once a site playlist is saved, and lists it. */
    @Test
    public void favoritePlaylistsRowListsTheSavedSitePlaylists() throws Exception {
        shadowOf(app).grantPermissions(HomeTabsTest.MEDIA_PERMISSIONS);
        PlayListInfo saved = new PlayListInfo();
        saved.name = "Night Drive";
        saved.sourceType = 1;
        saved.thirdPlaylistId = "PLnight";
        MediaRecordDb.insertPlayList(app, saved);
        // The row counts the saved playlists as playlists.
        MainActivity main = HomeTabsTest.showTab(1);
        assertNotNull(HomeTabsTest.waitForText(main.findViewById(R.id.recycler_id), "Playlists saved: 1"));
        HomeTabsTest.closeHome();

        FavoriteYTMPlaylistActivity screen = openRow("Favorite playlists", FavoriteYTMPlaylistActivity.class);

        assertNotNull(HomeTabsTest.waitForText(screen.getWindow().getDecorView(), "Night Drive"));
    }
}
