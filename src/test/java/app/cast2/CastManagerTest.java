package app.cast2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.player.SubtitleHelper;

import com.elrelor.R;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.galvalia.music.base.ui.VideoPlayMainActivity;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LocalCastDevice.PlayServices.class, LocalCastDevice.Cast.class})
public class CastManagerTest {
    @After
    public void tearDown() {
        CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().endCurrentSession(true);
        MediaPlayer.getInstance().stopAndClear();
    }

    /**
     * The video player's cast button lists the device on the network; picking it hands the
     * playing video over, served from the app's local cast server, with its stored subtitle track
     * turned on.
     */
    @Test
    public void castButtonHandsTheVideoAndItsSubtitlesToTheDevice() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo video = new MusicItemInfo();
        video.title = "Harbour clip";
        video.track = "Harbour clip";
        video.mediaType = 0;
        File file = PlayMainActivityTest.toneFile(caller);
        video.localFilePath = file.getPath();
        SubtitleHelper.parseAndSaveSubtitle(caller, video, MediaPlayer.SubtitleIndex.SUB1,
                "1\n00:00:01,000 --> 00:00:02,000\nHello harbour\n", "srt");
        MusicPlayHelper.playList(caller, "test", video, Collections.singletonList(video));
        VideoPlayMainActivity screen = Robolectric.buildActivity(VideoPlayMainActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> MediaPlayer.getInstance().isPlaying());
        View castButton = screen.findViewById(R.id.cast_button);
        TestSupport.waitFor(Duration.ofMillis(50), () -> castButton.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.cast_tip_button).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.dismiss();
        // Closing the first-time tip opens the device list; the device on the network is picked.
        TestSupport.waitFor(Duration.ofMillis(50), () -> ShadowDialog.getLatestDialog() != tip);
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.mr_chooser_list);
        TestSupport.waitFor(Duration.ofMillis(50), () -> devices.getCount() == 1);
        assertEquals(LocalCastDevice.NAME, ((TextView) devices.getChildAt(0)
                .findViewById(R.id.mr_chooser_route_name)).getText().toString());
        devices.performItemClick(devices.getChildAt(0), 0, 0);

        // The device plays the video from the app's cast server, with the stored track beside it.
        TestSupport.waitFor(Duration.ofMillis(50), () -> LocalCastDevice.player() != null
                && LocalCastDevice.player().isPlaying() && LocalCastDevice.player().getMediaStatus().getActiveTrackIds().length > 0);
        assertTrue(MediaPlayer.getInstance().isCasting());
        MediaStatus status = LocalCastDevice.player().getMediaStatus();
        assertArrayEquals(Files.readAllBytes(file.toPath()), LocalCastDevice.player().read);
        MediaTrack track = status.getMediaInfo().getMediaTracks().get(0);
        assertEquals(100, track.getId());
        assertArrayEquals(new long[]{100}, status.getActiveTrackIds());
        try (InputStream in = new URL(track.getContentId()).openStream()) {
            String vtt = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(vtt, vtt.startsWith("WEBVTT") && vtt.contains("Hello harbour"));
        }
    }
}
