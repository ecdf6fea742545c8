package com.torlabex.download.engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The player keeps each item's own state; the speed picked for a song comes back with it. */
@RunWith(RobolectricTestRunner.class)
public class PlayPositionStoreTest {
    @After
    public void stopPlayer() {
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void aSongsSpeedComesBackWhenItPlaysAgain() throws Exception {
        PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        MusicItemInfo first = MediaPlayer.getInstance().getCurrentItem();
        // What the speed dialog does with a picked speed.
        MediaPlayer.getInstance().setSpeed(1.5f);

        MusicItemInfo second = new MusicItemInfo();
        second.title = "Morning Tone";
        File copy = new File(new File(first.localFilePath).getParentFile(), "tone2.wav");
        Files.copy(new File(first.localFilePath).toPath(), copy.toPath());
        second.localFilePath = copy.getPath();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayHelper.playList(caller, "test", second, Arrays.asList(first, second));
        openPlayScreen(caller);
        PlayMainActivityTest.waitFor(() -> MediaPlayer.getInstance().getCurrentItem() == second
                && MediaPlayer.getInstance().isPlaying());
        assertEquals(second, MediaPlayer.getInstance().getCurrentItem());
        assertEquals(1.0f, MediaPlayer.getInstance().getSpeed(), 0f);

        MusicPlayHelper.playList(caller, "test", first, Arrays.asList(first, second));
        openPlayScreen(caller);
        PlayMainActivityTest.waitFor(() -> MediaPlayer.getInstance().getCurrentItem() == first
                && MediaPlayer.getInstance().isPlaying());
        assertEquals(first, MediaPlayer.getInstance().getCurrentItem());
        assertEquals(1.5f, MediaPlayer.getInstance().getSpeed(), 0f);
    }

    @Test
    public void anItemsIntroAndOutroAreKeptApart() throws Exception {
        PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        Context context = RuntimeEnvironment.getApplication();
        // What the controls' intro and outro buttons store, a moment apart.
        PlayPositionStore.saveIntro(context, item);
        int intro = PlayPositionStore.getIntroTime(context, item);
        PlayMainActivityTest.waitFor(() -> MediaPlayer.getInstance().getCurrentPosition() > intro + 500);
        PlayPositionStore.saveOutro(context, item);

        assertEquals(intro, PlayPositionStore.getIntroTime(context, item));
        assertTrue(PlayPositionStore.getOutroTime(context, item) > intro);
    }

    /** Opens the play screen that answers the intent the caller sent. */
    @SuppressWarnings("unchecked")
    private static void openPlayScreen(Activity caller) throws Exception {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        String name = caller.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup();
    }
}
