package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.elrelor.R;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import playmode.PlayModeSettings;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayMainActivityTest {
    private ActivityController<VideoPlayMainActivity> player;

    /**
     * The player is a singleton: later tests must not find this test's item playing. The screen is
     * destroyed so that it leaves the event bus, which outlives the test.
     */
    @After
    public void stopPlayer() {
        if (player != null) {
            player.destroy();
        }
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
        player = Robolectric.buildActivity(VideoPlayMainActivity.class, intent).setup();
        VideoPlayMainActivity activity = player.get();

        assertFalse(activity.isFinishing());
        assertEquals("Holiday clip", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    /**
     * A local video played from a list opens the video player through the play action; its
     * music-mode button closes the screen and the video plays on as music.
     */
    @Test
    public void musicModeButtonClosesTheScreenAndPlaysOn() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo video = new MusicItemInfo();
        video.title = "Harbour clip";
        video.track = "Harbour clip";
        video.mediaType = 0;
        video.localFilePath = PlayMainActivityTest.toneFile(caller).getPath();
        MusicPlayHelper.playList(caller, "test", video, Collections.singletonList(video));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(VideoPlayMainActivity.class.getName(),
                caller.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        player = Robolectric.buildActivity(VideoPlayMainActivity.class, intent).setup();
        VideoPlayMainActivity screen = player.get();
        PlayMainActivityTest.waitFor(() -> MediaPlayer.getInstance().isPlaying());
        assertTrue(MediaPlayer.getInstance().isPlaying());

        screen.findViewById(R.id.music_mode_button).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(PlayModeSettings.isMusicPlayMode());
        PlayMainActivityTest.waitFor(() -> false);
        assertTrue(MediaPlayer.getInstance().isPlaying());
        assertEquals(video, MediaPlayer.getInstance().getCurrentItem());

        // Opened again, the screen shows the audio-only player; its buttons have
        // words and its background (the cover's colour; this video has none) is dark behind white text.
        player.destroy();
        player = Robolectric.buildActivity(VideoPlayMainActivity.class, intent).setup();
        VideoPlayMainActivity audioOnly = player.get();
        int layoutColor = 0xFF37474F;
        PlayMainActivityTest.waitFor(() -> audioOnly.findViewById(R.id.screen_bg_view) != null
                && ((ColorDrawable) audioOnly.findViewById(R.id.screen_bg_view).getBackground()).getColor() != layoutColor);
        assertEquals("Previous", ((TextView) audioOnly.findViewById(R.id.previous_iv)).getText().toString());
        assertEquals("Next", ((TextView) audioOnly.findViewById(R.id.next_iv)).getText().toString());
        int background = ((ColorDrawable) audioOnly.findViewById(R.id.screen_bg_view).getBackground()).getColor();
        assertTrue(Integer.toHexString(background), background != layoutColor && ColorUtils.calculateContrast(Color.WHITE, background) >= 4.5);
    }

    /** Once the controls have hidden, a tap on the video brings them back. */
    @Test
    public void tapOnVideoShowsHiddenControls() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo video = new MusicItemInfo();
        video.title = "Harbour clip";
        video.track = "Harbour clip";
        video.mediaType = 0;
        video.localFilePath = PlayMainActivityTest.toneFile(caller).getPath();
        MusicPlayHelper.playList(caller, "test", video, Collections.singletonList(video));
        player = Robolectric.buildActivity(VideoPlayMainActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        VideoPlayMainActivity screen = player.get();
        View controls = screen.findViewById(R.id.content_vg);
        PlayMainActivityTest.waitFor(() -> MediaPlayer.getInstance().isPlaying() && !controls.isShown());
        assertFalse(controls.isShown());

        View videoArea = screen.findViewById(R.id.video_container);
        int[] at = new int[2];
        videoArea.getLocationInWindow(at);
        float x = at[0] + videoArea.getWidth() / 2f;
        float y = at[1] + videoArea.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(controls.isShown());
    }
}
