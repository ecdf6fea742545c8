package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elrelor.R;

import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.MediaSourceHelper;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Job 1: with a song in the play queue the now-playing screen shows its title. */
@RunWith(RobolectricTestRunner.class)
public class PlayMainActivityTest {
    @Test
    public void showsTheQueuedSongTitle() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo song = new MusicItemInfo();
        song.title = "Quiet Harbour";
        song.artist = "The Tides";
        File file = new File(caller.getCacheDir(), "quiet_harbour.mp3");
        Files.write(file.toPath(), new byte[]{0});
        song.localFilePath = file.getPath();
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PlayMainActivity activity = Robolectric.buildActivity(PlayMainActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && song.getSourceInfo() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(song, MediaPlayer.getInstance().getCurrentItem());
        TextView title = activity.findViewById(R.id.music_name_tv);
        assertEquals("Quiet Harbour", title.getText().toString());
        // The music mode asks for an audio format: the file's only format is the one it plays.
        assertNotNull(MediaSourceHelper.createDataSource(song, MediaSourceHelper.getMusicResolution()));
    }
}
