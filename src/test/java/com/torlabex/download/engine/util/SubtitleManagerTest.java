package com.torlabex.download.engine.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.TestSupport;

import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.galvalia.music.base.ui.VideoPlayMainActivity;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.SubtitleTextChangedEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.ui.view.SubtitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.player.SubtitleHelper;

/** A playing item's stored subtitle track is shown, line by line, as it plays. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleManagerTest {
    /** What the player's subtitle view is told to show. */
    public static class Shown {
        volatile String text;

        @Subscribe
        public void onText(SubtitleTextChangedEvent event) {
            text = event.getContent();
        }
    }

    private final Shown shown = new Shown();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(shown);
        MediaPlayer.getInstance().setSubtitleEnabled(false);
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void theStoredTracksLineIsShownWhilePlaying() throws Exception {
        EventBus.getDefault().register(shown);
        // As the full-screen player does: with subtitles on, each start of the item reloads them.
        MediaPlayer.getInstance().setSubtitleEnabled(true);
        PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        MusicItemInfo playing = MediaPlayer.getInstance().getCurrentItem();
        SubtitleHelper.parseAndSaveSubtitle(RuntimeEnvironment.getApplication(), playing,
                MediaPlayer.SubtitleIndex.SUB1, "1\n00:00:00,000 --> 00:00:29,000\nHello harbour\n", "srt");

        // Storing the track tells the player's subtitles to reload; they tick every half second of
        // the player's clock.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "Hello harbour".equals(shown.text);
        });
        assertEquals("Hello harbour", shown.text);
    }

    /** On the video screen the line, once dragged to a new place, still goes when its text ends. */
    @Test
    public void aDraggedLineGoesWhenItsTextEnds() throws Exception {
        MediaPlayer.getInstance().setSubtitleEnabled(true);
        PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves");
        MusicItemInfo playing = MediaPlayer.getInstance().getCurrentItem();
        SubtitleHelper.parseAndSaveSubtitle(RuntimeEnvironment.getApplication(), playing,
                MediaPlayer.SubtitleIndex.SUB1, "1\n00:00:00,000 --> 00:00:29,000\nHello harbour\n", "srt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayMainActivity.class)
                .putExtra("musicInfo", playing);
        VideoPlayMainActivity screen = Robolectric.buildActivity(VideoPlayMainActivity.class, intent).setup().get();
        SubtitleView view = TestSupport.find(screen.getWindow().getDecorView(), SubtitleView.class);
        TextView line = view.findViewById(R.id.subtitle_tv);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "Hello harbour".contentEquals(line.getText()) && line.getVisibility() == View.VISIBLE;
        });

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0));
        // What the player's subtitles send when the line's time is over.
        EventBus.getDefault().post(new SubtitleTextChangedEvent("", false));
        assertEquals(View.GONE, line.getVisibility());
    }
}
