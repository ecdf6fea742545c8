package com.galvalia.music.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.galvalia.music.base.ui.CountdownConfirmActivity;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** A sleep timer set from the now-playing menu asks for confirmation in its last minute. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    @After
    public void tearDown() {
        SleepTimer.getInstance().stop();
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void timerFromTheMenuOpensTheConfirmPageInItsLastMinute() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo song = new MusicItemInfo();
        song.title = "Lullaby";
        song.artist = "Slow Hours";
        song.localFilePath = "/music/lullaby.mp3";
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PlayMainActivity player = Robolectric.buildActivity(PlayMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        player.findViewById(R.id.more_view).performClick();
        player.findViewById(R.id.sleep_timer_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.recycler_view);
        options.measure(1080, 1920);
        options.layout(0, 0, 1080, 1920);
        // The first row turns the timer off; the second is 15 minutes.
        options.getChildAt(1).performClick();
        assertEquals(15, SleepTimer.getInstance().getMinutes());
        assertEquals("Music will stop in 15 minutes", ShadowToast.getTextOfLatestToast());

        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14 * 60 + 31));
        Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CountdownConfirmActivity.class.getName(), confirm.getComponent().getClassName());

        CountdownConfirmActivity page = Robolectric.buildActivity(CountdownConfirmActivity.class, confirm).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(((TextView) page.findViewById(R.id.countdown_text)).getText().toString().isEmpty());
        page.findViewById(R.id.stop_timer_btn).performClick();
        assertEquals(0, SleepTimer.getInstance().getMinutes());
    }
}
