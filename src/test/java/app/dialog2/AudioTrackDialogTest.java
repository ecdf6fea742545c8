package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.galvalia.music.base.ui.VideoPlayMainActivity;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Player controls: a video with two audio tracks switches to the second through the audio-track sheet. */
@RunWith(RobolectricTestRunner.class)
public class AudioTrackDialogTest {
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

    /** Runs the machine's ffmpeg with the given inputs and options, writing out. */
    static File ffmpeg(File out, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(out.getPath());
        Process ffmpeg = new ProcessBuilder(command).redirectErrorStream(true).start();
        String log = new String(ffmpeg.getInputStream().readAllBytes());
        assertEquals(log, 0, ffmpeg.waitFor());
        return out;
    }

    /** Plays the video as a list's row does, at real time, until its first audio track sounds. */
    static ActivityController<VideoPlayMainActivity> play(File file) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // gives Robolectric's codec list its mu-law decoder, which the clips' tracks go through: plain
        // PCM skips the decoder, and before the start the player wrote all it had loaded to the audio
        // track, at real time (a first play's slow screen let it load the whole clip: buffering at 0)
        PlayMainActivityTest.toneFile(caller);
        MusicItemInfo video = new MusicItemInfo();
        video.title = "Two voices";
        video.track = "Two voices";
        video.mediaType = 0;
        video.localFilePath = file.getPath();
        // at real time the clip is still playing when a track changes (Robolectric's audio track
        // takes it at once): on before the player starts, so none of the clip is taken at once
        ShadowAudioTrack.addAudioDataListener(PlayMainActivityTest.REAL_TIME);
        MusicPlayHelper.playList(caller, "test", video, Collections.singletonList(video));
        ActivityController<VideoPlayMainActivity> player =
                Robolectric.buildActivity(VideoPlayMainActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        // sounding: its position moves (isPlaying holds from the first buffering on)
        TestSupport.waitFor(Duration.ofMillis(10), () -> MediaPlayer.getInstance().isPlaying()
                && MediaPlayer.getInstance().getCurrentPosition() > 0
                && "1".equals(MediaPlayer.getInstance().getAudioTrack().trackId));
        return player;
    }

    /** The sheet's rows, laid out. */
    static RecyclerView rows(Dialog sheet) {
        RecyclerView rows = sheet.findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 1600);
        return rows;
    }

    static View row(RecyclerView rows, int position, int id) {
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void theSecondTrackChosenInTheSheetPlays() throws Exception {
        // twenty seconds of two tones (440 and 660 Hz) as the two audio tracks of one QuickTime file
        player = play(ffmpeg(new File(tmp.getRoot(), "two_tracks.mov"),
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=48000:duration=20",
                "-f", "lavfi", "-i", "sine=frequency=660:sample_rate=48000:duration=20",
                "-map", "0:a", "-map", "1:a", "-c:a", "pcm_mulaw", "-ac", "2"));

        player.get().findViewById(R.id.audio_track_iv).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof AudioTrackDialog);
        RecyclerView rows = rows(sheet);
        // the first row turns the sound off; the real tracks follow, the playing one checked
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(rows, 1, R.id.check_icon).getVisibility());
        row(rows, 2, R.id.item_container).performClick();

        assertFalse(sheet.isShowing());
        // the switch re-buffers: the player plays again on the chosen track
        TestSupport.waitFor(Duration.ofMillis(10), () -> "2".equals(MediaPlayer.getInstance().getAudioTrack().trackId)
                && MediaPlayer.getInstance().isPlaying());
        assertEquals(MediaPlayer.getInstance().getAudioTracks().get(2), MediaPlayer.getInstance().getAudioTrack());
    }
}
