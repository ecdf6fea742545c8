package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.elrelor.R;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayMainActivityTest {
    /** The player is a singleton: later tests must not find this test's item playing. */
    @After
    public void stopPlayer() {
        MediaPlayer.getInstance().stopAndClear();
    }


    /** The player opens for a local video handed in the intent and shows its title. */
    @Test
    public void opensWithVideoAndShowsTitle() {
        MusicItemInfo item = new MusicItemInfo();
        item.track = "Holiday clip";
        item.mediaType = 0;
        item.localFilePath = "/sdcard/Movies/holiday.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayMainActivity.class)
                .putExtra("musicInfo", item);
        VideoPlayMainActivity activity = Robolectric.buildActivity(VideoPlayMainActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals("Holiday clip", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
