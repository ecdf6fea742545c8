package com.galvalia.app.youtube.music.ui;

import static com.galvalia.app.youtube.music.ui.YTMArtistDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.galvalia.music.base.lyrics.view.lyricview.LyricContentView;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.galvalia.music.base.util.LocalMediaSyncHelper;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import config.MusixmatchConfig;
import musicsources.LyricSourceServer;
import stubsite.SiteServer;

/**
 * On the now-playing screen "Up next" opens the panel (Up next, Lyrics, Related) whose queue tab lists the
 * queued songs; "Lyrics" opens it on the lyrics tab, which shows the playing song's lyric from the site, or for a
 * song of the device's library, from the lyric sources (LyricLoader), then cached.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerFragmentTest {
    @Test
    public void upNextShowsTheQueue() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo first = song(caller, "Quiet Harbour");
        MusicItemInfo second = song(caller, "Salt Road");
        MusicPlayHelper.playList(caller, "test", first, Arrays.asList(first, second));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PlayMainActivity activity = Robolectric.buildActivity(PlayMainActivity.class, intent).setup().get();
        View panel = openPanel(activity, R.id.up_next_btn);
        TestSupport.waitFor(Duration.ofMillis(50), () -> texts(panel).contains("Quiet Harbour"));
        assertTrue(texts(panel), texts(panel).contains("Quiet Harbour"));
        TabLayout tabs = panel.findViewById(R.id.tab_layout);
        assertEquals("Up next|Lyrics|Related", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText() + "|" + tabs.getTabAt(2).getText());
    }

    @Test
    public void lyricsTabShowsThePlayingSongsLyrics() throws Exception {
        SiteServer.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo song = song(caller, "Harbor Song");
        song.artist = "The Quiet Harbors";
        song.ytVideoId = "cat00000003";
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<PlayMainActivity> player = Robolectric.buildActivity(PlayMainActivity.class, intent).setup();
        try {
            PlayMainActivity activity = player.get();
            View panel = openPanel(activity, R.id.middle_btn);
            TestSupport.waitFor(Duration.ofMillis(50), () -> TestSupport.find(panel, LyricContentView.class) != null);
            LyricContentView lyrics = TestSupport.find(panel, LyricContentView.class);
            TestSupport.waitFor(Duration.ofMillis(50), () -> lyrics.getLyric() != null);
            assertEquals("Lyrics", ((TabLayout) panel.findViewById(R.id.tab_layout)).getTabAt(1).getText());
            assertEquals(1, ((TabLayout) panel.findViewById(R.id.tab_layout)).getSelectedTabPosition());
            // The pager settles on the lyrics page (the panel was inflated by this tap).
            ViewPager2 pager = panel.findViewById(R.id.view_pager);
            TestSupport.waitFor(Duration.ofMillis(50), () -> pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
            assertEquals(0, ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(1).getLeft());
            assertEquals("Harbor Song\nharbor song all night long", lyrics.getLyric().lineBody);
        } finally {
            // The screen's views stop listening to the player, which outlives the test.
            player.destroy();
            MediaPlayer.getInstance().stopAndClear();
            LyricHelper.clearCache();
        }
    }

    @Test
    public void libraryTrackShowsItsLyricFromTheLyricSources() throws Exception {
        LyricSourceServer sources = LyricSourceServer.start();
        MusixmatchConfig.readAddresses();
        // The device's song, which the library sync at start (MusicScanTask) puts in the library.
        TestSupport.addDeviceSong("Music/harbour_lights.mp3", "Harbour Lights", "The Tides");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LocalMediaSyncHelper.syncMediaLibrary(caller);
        MusicItemInfo song = MusicDbHelper.getMusicItems(caller, "title='Harbour Lights'", null).get(0);
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        ActivityController<PlayMainActivity> player = Robolectric.buildActivity(PlayMainActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        try {
            View panel = openPanel(player.get(), R.id.middle_btn);
            TestSupport.waitFor(Duration.ofMillis(50), () -> TestSupport.find(panel, LyricContentView.class) != null);
            LyricContentView lyrics = TestSupport.find(panel, LyricContentView.class);
            TestSupport.waitFor(Duration.ofMillis(50), () -> lyrics.getLyric() != null);
            assertEquals("QQ", lyrics.getLyric().source);
            assertTrue(lyrics.getLyric().lineBody, lyrics.getLyric().lineBody.contains("The harbour lights are calling"));
            // Cached: the lyric's file is written, so the next play reads it without asking the sources.
            File cached = new File(LyricHelper.getCacheDir(caller), new Metadata("The Tides", "Harbour Lights").getKey());
            TestSupport.waitFor(cached::exists);
        } finally {
            player.destroy();
            MediaPlayer.getInstance().stopAndClear();
            LyricHelper.clearCache();
            sources.stop();
        }
    }

    /** Presses the player's button once it shows and gives the now-playing panel it opens. */
    static View openPanel(Activity activity, int button) throws InterruptedException {
        TestSupport.waitFor(Duration.ofMillis(50), () -> activity.findViewById(button) != null);
        activity.findViewById(button).performClick();
        TestSupport.waitFor(Duration.ofMillis(50), () -> activity.findViewById(R.id.yt_music_panel_view) != null);
        return activity.findViewById(R.id.yt_music_panel_view);
    }

    private static MusicItemInfo song(Activity caller, String title) throws Exception {
        MusicItemInfo song = new MusicItemInfo();
        song.title = title;
        song.artist = "The Tides";
        File file = new File(caller.getCacheDir(), title.replace(' ', '_') + ".mp3");
        Files.write(file.toPath(), new byte[]{0});
        song.localFilePath = file.getPath();
        return song;
    }
}
