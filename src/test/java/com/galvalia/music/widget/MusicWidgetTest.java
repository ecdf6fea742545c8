package com.galvalia.music.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;


/** Job 17: the home-screen widgets show the song that plays, and their buttons reach the player. */
@RunWith(RobolectricTestRunner.class)
public class MusicWidgetTest {
    private final int repeatMode = PlayQueueManager.getInstance().getRepeatMode();

    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
        // The play queue is the process's: its repeat mode goes back to what the test found.
        while (PlayQueueManager.getInstance().getRepeatMode() != repeatMode) {
            PlayQueueManager.getInstance().switchRepeatMode();
        }
    }

    @Test
    public void widgetsShowThePlayingSongAndTheirButtonsControlIt() throws Exception {
        PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        // The player tells its listeners of the play on the main thread, after its state changes.
        TestSupport.waitFor(() -> MediaPlayer.getInstance().getCurrentItem().equals(MusicPlayHelper.getLastPlayed()));
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(MusicAppSmallWidgetProvider.class, R.layout.widget_music_small);
        int large = widgets.createWidget(MusicAppLargeWidgetProvider.class, R.layout.widget_music_large);

        View smallView = widgets.getViewFor(small);
        assertEquals(app.getString(R.string.title_artist_format, "Evening Tone", "Sine Waves"),
                ((TextView) smallView.findViewById(R.id.title_text)).getText().toString());
        View largeView = widgets.getViewFor(large);
        assertEquals("Evening Tone", ((TextView) largeView.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Sine Waves", ((TextView) largeView.findViewById(R.id.artist_text)).getText().toString());
        assertEquals(R.drawable.pause_icon, shadowOf(((ImageView) largeView.findViewById(R.id.play_pause_button)).getDrawable()).getCreatedFromResId());

        // The repeat button goes through MusicWidgetReceiver to the play queue and back to the widget.
        int mode = PlayQueueManager.getInstance().getRepeatMode();
        // Only idled, not moved on: the clock lets the player's thread play on, and the short tone
        // would reach its end, where the play button rewinds and plays again instead of pausing.
        largeView.findViewById(R.id.repeat_mode_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mode == PlayQueueManager.getInstance().getRepeatMode());

        // The play button pauses the player, and the widget, redrawn, then offers to play.
        widgets.getViewFor(large).findViewById(R.id.play_pause_button).performClick();
        PlayMainActivityTest.waitFor(() -> !MediaPlayer.getInstance().isPlaying2());
        assertFalse(MediaPlayer.getInstance().isPlaying2());
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, MusicAppLargeWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{large}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.play_icon, shadowOf(((ImageView) widgets.getViewFor(large).findViewById(R.id.play_pause_button)).getDrawable()).getCreatedFromResId());
    }
}
