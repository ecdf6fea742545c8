package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** The lock-screen player shows the track the play queue is playing. */
@RunWith(RobolectricTestRunner.class)
public class MusicLockActivityTest {
    @Test
    public void showsThePlayingTrack() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo song = new MusicItemInfo();
        song.title = "Night Ferry";
        song.artist = "Harbour Lights";
        song.localFilePath = "/music/night_ferry.mp3";
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        MediaPlayer.getInstance().playWithCurrentMode(song);
        shadowOf(Looper.getMainLooper()).idle();
        MusicLockActivity activity = Robolectric.buildActivity(MusicLockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Night Ferry", ((TextView) activity.findViewById(com.elrelor.R.id.track_text)).getText().toString());
        assertEquals("Harbour Lights", ((TextView) activity.findViewById(com.elrelor.R.id.artist_text)).getText().toString());
    }
}
