package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.galvalia.music.base.ui.VideoPlayMainActivity;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Player controls: a video's own subtitle track is chosen in the subtitle sheet of the player's controls. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleTrackDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<VideoPlayMainActivity> player;

    /** The player is a singleton, and the screen is on the event bus, which outlives the test. */
    @After
    public void stopPlayer() {
        ShadowAudioTrack.removeAudioDataListener(PlayMainActivityTest.REAL_TIME);
        if (player != null) {
            player.destroy();
        }
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void theSheetListsTheVideosSubtitlesAndSwitchesThem() throws Exception {
        File srt = tmp.newFile("lines.srt");
        Files.write(srt.toPath(), "1\n00:00:00,000 --> 00:00:19,000\nHello there\n".getBytes());
        // twenty seconds of a tone with one timed-text subtitle track, in one QuickTime file
        player = AudioTrackDialogTest.play(AudioTrackDialogTest.ffmpeg(new File(tmp.getRoot(), "subtitled.mov"),
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=48000:duration=20", "-i", srt.getPath(),
                "-map", "0:a", "-map", "1:s", "-c:a", "pcm_mulaw", "-ac", "2", "-c:s", "mov_text", "-tag:s", "tx3g"));
        assertTrue(MediaPlayer.getInstance().getSubtitleTrack().isDisabled);

        player.get().findViewById(R.id.subtitle_iv).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof SubtitleTrackDialog);
        RecyclerView rows = AudioTrackDialogTest.rows(sheet);
        // the first row, checked, turns subtitles off; the video's own track follows
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, AudioTrackDialogTest.row(rows, 0, R.id.check_icon).getVisibility());
        AudioTrackDialogTest.row(rows, 1, R.id.item_container).performClick();

        assertFalse(sheet.isShowing());
        TestSupport.waitFor(Duration.ofMillis(10), () -> !MediaPlayer.getInstance().getSubtitleTrack().isDisabled);
        assertEquals(MediaPlayer.getInstance().getSubtitleTracks().get(1), MediaPlayer.getInstance().getSubtitleTrack());
        // opened again, the sheet checks the track now shown
        player.get().findViewById(R.id.subtitle_iv).performClick();
        assertEquals(View.VISIBLE, AudioTrackDialogTest.row(AudioTrackDialogTest.rows(ShadowDialog.getLatestDialog()), 1,
                R.id.check_icon).getVisibility());
    }
}
