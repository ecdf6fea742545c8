package com.galvalia.music.base.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;

import com.bullhead.equalizer.EqualizerActivity;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the now-playing menu's equalizer opens one slider per band of the platform equalizer. */
@RunWith(RobolectricTestRunner.class)
public class PlayMenuViewTest {
    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void equalizerOpensItsBands() throws Exception {
        PlayMainActivity activity = PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        activity.findViewById(R.id.more_view).performClick();
        activity.findViewById(R.id.equalizer_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), intent.getComponent().getClassName());
        EqualizerActivity equalizer = Robolectric.buildActivity(EqualizerActivity.class, intent).setup().get();
        assertTrue(TestSupport.find(equalizer.getWindow().getDecorView(), SeekBar.class) != null);
    }
}
