package com.torlabex.music.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.music.ui.song.RecentPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioTrack;

/** The play statistics count the time a song played (the recorder joins at the app's start). */
@RunWith(RobolectricTestRunner.class)
public class MusicAnalyzeActivityTest {
    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void statisticsShowTheTimeASongPlayed() throws Exception {
        ShadowAudioTrack.addAudioDataListener(PlayMainActivityTest.REAL_TIME);
        try {
            PlayMainActivity player = PlayMainActivityTest.playLocalSong("Evening Tone", "Sine Waves", 2);
            View play = player.findViewById(R.id.youtube_music_play_control_view).findViewById(R.id.play_iv);
            TestSupport.waitFor(play::isSelected);
            Thread.sleep(1500);
            play.performClick();
            TestSupport.waitFor(() -> !MediaPlayer.getInstance().isPlaying());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(PlayMainActivityTest.REAL_TIME);
        }
        // The library tab opens the recently played songs; their menu opens the statistics.
        Intent recent = new Intent(RuntimeEnvironment.getApplication(), RecentPlayActivity.class).putExtra("mediaType", 2);
        RecentPlayActivity screen = Robolectric.buildActivity(RecentPlayActivity.class, recent).setup().get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_analyze));
        MusicAnalyzeActivity stats = Robolectric.buildActivity(MusicAnalyzeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView duration = stats.findViewById(R.id.duration_text);
        // A started minute counts as a whole one.
        TestSupport.waitFor(() -> "00 h 01 min listened".equals(duration.getText().toString()));
    }
}
