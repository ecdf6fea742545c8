package com.torlabex.music.ui.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.music.ui.MusicAnalyzeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.Collections;

import app.fragment.HomeTabsTest;

@RunWith(RobolectricTestRunner.class)
public class RecentPlayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<RecentPlayActivity> recentScreen;

    @After
    public void tearDown() {
        MediaPlayer.setIncognito(false);
        HomeTabsTest.closeHome();
        if (recentScreen != null) {
            recentScreen.pause().stop().destroy();
        }
    }

    /**
     * The library tab's "recently played" entry lists the songs played, not the others; its menu
     * switches incognito playback on and opens the play statistics.
     */
    @Test
    public void libraryTabOpensRecentlyPlayedWithIncognitoSwitch() throws Exception {
        shadowOf(app).grantPermissions(HomeTabsTest.MEDIA_PERMISSIONS);
        TestSupport.addLocalMedia("Tide.mp3", "Tide", "singer", "Ona", "download_status", 1,
                "update_time", System.currentTimeMillis(), "play_count", 3);
        TestSupport.addLocalMedia("Dune.mp3", "Dune", "singer", "Ona", "download_status", 1);

        Activity main = HomeTabsTest.showTab(4);
        View home = main.getWindow().getDecorView();
        assertNotNull(HomeTabsTest.waitForText(home, main.getString(R.string.song_count_format, 2)));
        home.findViewById(R.id.recent_play_view).performClick();
        Intent recent = shadowOf(main).getNextStartedActivity();
        recentScreen = Robolectric.buildActivity(RecentPlayActivity.class, recent).setup();
        RecentPlayActivity screen = recentScreen.get();

        View root = screen.getWindow().getDecorView();
        assertNotNull(HomeTabsTest.waitForText(root, "Tide"));
        assertNull(HomeTabsTest.findText(root, "Dune"));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacy_mode));
        assertTrue(MediaPlayer.isIncognito());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_analyze));
        assertEquals(MusicAnalyzeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A library song that the player starts counts one play, so it joins the recently played. */
    @Test
    public void aSongThePlayerStartsCountsAPlay() throws Exception {
        File file = TestSupport.addLocalMedia("Tide.mp3", "Tide");
        MusicItemInfo probe = new MusicItemInfo();
        probe.localFilePath = file.getPath();
        MusicItemInfo song = MusicDbHelper.findExistingItem(app, probe);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        MediaPlayer.getInstance().playWithCurrentMode(song);
        try {
            TestSupport.waitFor(() -> MusicDbHelper.findExistingItem(app, probe).playCount == 1);
        } finally {
            MediaPlayer.getInstance().stopAndClear();
        }
    }
}
