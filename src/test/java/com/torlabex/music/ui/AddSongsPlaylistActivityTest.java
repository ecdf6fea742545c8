package com.torlabex.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.fragment.HomeTabsTest;

@RunWith(RobolectricTestRunner.class)
public class AddSongsPlaylistActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The playlist screen's "add songs" intent opens the picker; a song found by the search and
     * ticked joins the playlist, and unticking takes it out again.
     */
    @Test
    public void searchedSongTickedJoinsThePlaylist() throws Exception {
        TestSupport.addLocalMedia("Tide.mp3", "Tide", "singer", "Ona", "download_status", 1);
        PlayListInfo road = new PlayListInfo();
        road.name = "Road";
        road.id = MediaRecordDb.insertPlayList(app, road);
        Intent add = new Intent(app.getPackageName() + ".action.playlist.song.add");
        add.putExtra("playlistInfo", road);
        add.setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(add, 0);
        assertEquals(AddSongsPlaylistActivity.class.getName(), target.activityInfo.name);

        AddSongsPlaylistActivity picker = Robolectric.buildActivity(AddSongsPlaylistActivity.class, add).setup().get();
        picker.findViewById(R.id.add_button).performClick();
        Intent search = shadowOf(picker).getNextStartedActivity();
        AddMediaSearchActivity searchScreen = Robolectric.buildActivity(AddMediaSearchActivity.class, search).setup().get();
        ((EditText) searchScreen.findViewById(R.id.search_input)).setText("tid");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View row = (View) HomeTabsTest.waitForText(searchScreen.getWindow().getDecorView(), "Tide").getParent().getParent();
        CheckBox box = row.findViewById(R.id.check_box);
        box.setChecked(true);

        String inRoad = "play_list_id=" + road.id;
        assertEquals("Tide", MediaRecordDb.getMusicItems(app, inRoad, null).get(0).getTrack());
        box.setChecked(false);
        assertEquals(0, MediaRecordDb.getMusicItems(app, inRoad, null).size());
    }

    /**
     * Text typed and cleared within the debounce shows the recent songs only: the search that was
     * pending does not run with the empty text, which matches every song.
     */
    @Test
    public void textClearedBeforeTheSearchRunsKeepsTheRecentList() throws Exception {
        TestSupport.addLocalMedia("Tide.mp3", "Tide", "update_time", 0L);
        TestSupport.addLocalMedia("Moon.mp3", "Moon", "update_time", 1000L);
        PlayListInfo road = new PlayListInfo();
        road.name = "Road";
        road.id = MediaRecordDb.insertPlayList(app, road);
        Intent search = new Intent(app, AddMediaSearchActivity.class).putExtra("targetPlaylistInfo", road);
        AddMediaSearchActivity searchScreen = Robolectric.buildActivity(AddMediaSearchActivity.class, search).setup().get();
        View root = searchScreen.getWindow().getDecorView();
        HomeTabsTest.waitForText(root, "Moon");

        EditText input = searchScreen.findViewById(R.id.search_input);
        input.setText("tid");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        input.setText("");
        for (long end = System.currentTimeMillis() + 2_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        assertNull(HomeTabsTest.findText(root, "Tide"));
        assertNotNull(HomeTabsTest.findText(root, "Moon"));
    }

    /** Opened without a playlist to add to, the search screen closes again without a crash. */
    @Test
    public void searchWithoutTargetPlaylistClosesCleanly() {
        Intent search = new Intent(app, AddMediaSearchActivity.class);
        ActivityController<AddMediaSearchActivity> screen = Robolectric.buildActivity(AddMediaSearchActivity.class, search).setup();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
