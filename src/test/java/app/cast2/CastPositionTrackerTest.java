package app.cast2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.player.SubtitleHelper;

import casting.CastUrlHelper;

import com.google.android.gms.cast.MediaTrack;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastPositionTrackerTest {

    /**
     * While a session lasts the receiver reads the local file from byte ranges, and a video with
     * a stored track is sent with text track 100 pointing at the same server.
     */
    @Test
    public void receiverReadsTheLocalFileAndTheSubtitleTrackAddress() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        File media = File.createTempFile("clip", ".mp4");
        Files.write(media.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        CastPositionTracker tracker = new CastPositionTracker();
        tracker.start();
        try {
            String url = CastUrlHelper.buildLocalUrl(media.getPath());
            String local = url.replaceFirst("//[^:/]+:", "//127.0.0.1:");
            HttpURLConnection connection = (HttpURLConnection) new URL(local).openConnection();
            connection.setRequestProperty("Range", "bytes=4-");
            assertEquals(206, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                assertEquals("456789", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
            }
            HttpURLConnection missing = (HttpURLConnection) new URL(local.replace("/file/", "/file/99")).openConnection();
            assertEquals(404, missing.getResponseCode());

            MusicItemInfo video = new MusicItemInfo();
            video.src = "/sdcard/Movies/cast.mp4";
            SubtitleHelper.parseAndSaveSubtitle(RuntimeEnvironment.getApplication(), video, MediaPlayer.SubtitleIndex.SUB1,
                    "1\n00:00:01,000 --> 00:00:02,000\nHi\n", "srt");
            List<MediaTrack> tracks = CastSubtitleUtils.buildSubtitleTracks(video);
            assertEquals(1, tracks.size());
            assertEquals(100, tracks.get(0).getId());
            assertTrue(tracks.get(0).getContentId(), tracks.get(0).getContentId().contains(":" + CastPositionTracker.getPort() + "/sub/1"));
        } finally {
            tracker.stop();
        }
    }
}
