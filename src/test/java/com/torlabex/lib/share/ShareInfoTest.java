package com.torlabex.lib.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.galvalia.app.youtube.api.model.YTPlaylist;
import com.galvalia.app.youtube.ui.YTPlaylistVideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** A playlist's share menu lists the apps that take a link, the usual ones first. */
@RunWith(RobolectricTestRunner.class)
public class ShareInfoTest {
    @Test
    public void theShareListPutsTheUsualAppsFirstAndSendsTheLinkToThePickedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Share");
        ComponentName messenger = new ComponentName("org.telegram.messenger", "org.telegram.messenger.Share");
        for (ComponentName target : new ComponentName[]{notes, messenger}) {
            pm.addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            pm.addIntentFilterForActivity(target, filter);
        }
        YTPlaylist playlist = new YTPlaylist();
        playlist.playlistId = "PLcatalogue01";
        playlist.title = "Calm Evenings";
        Intent intent = new Intent(app, YTPlaylistVideosActivity.class).putExtra("ytPlaylist", playlist);
        YTPlaylistVideosActivity screen = Robolectric.buildActivity(YTPlaylistVideosActivity.class, intent).setup().get();

        screen.onOptionsItemSelected(new RoboMenuItem());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        // The listed messenger comes first, before the app's own and the other unlisted targets.
        assertTrue(list.getAdapter().getCount() >= 2);
        assertEquals("org.telegram.messenger", sentTo(screen, list, 0));
    }

    /** Taps the row and gives the package of the app the link went to. */
    private static String sentTo(YTPlaylistVideosActivity screen, ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://youtube.com/playlist?list=PLcatalogue01", sent.getStringExtra(Intent.EXTRA_TEXT));
        return sent.getComponent().getPackageName();
    }
}
