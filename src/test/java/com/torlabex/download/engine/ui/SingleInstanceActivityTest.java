package com.torlabex.download.engine.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galvalia.music.base.ui.PlayMainActivity;
import com.galvalia.music.base.ui.VideoPlayMainActivity;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Opening one player screen closes the other one still open behind it. */
@RunWith(RobolectricTestRunner.class)
public class SingleInstanceActivityTest {
    @After
    public void stopPlayer() {
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void theVideoPlayerClosesTheMusicPlayerBehindIt() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo song = new MusicItemInfo();
        song.title = "Quiet Harbour";
        File file = new File(caller.getCacheDir(), "quiet_harbour.mp3");
        Files.write(file.toPath(), new byte[]{0});
        song.localFilePath = file.getPath();
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        PlayMainActivity music = Robolectric.buildActivity(PlayMainActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        MusicItemInfo clip = new MusicItemInfo();
        clip.track = "Holiday clip";
        clip.mediaType = 0;
        clip.localFilePath = "/sdcard/Movies/holiday.mp4";
        VideoPlayMainActivity video = Robolectric.buildActivity(VideoPlayMainActivity.class,
                new Intent(caller, VideoPlayMainActivity.class).putExtra("musicInfo", clip)).setup().get();

        assertTrue(music.isFinishing());
        assertFalse(video.isFinishing());
    }
}
