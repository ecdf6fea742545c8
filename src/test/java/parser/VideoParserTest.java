package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.kk.taurus.playerbase.entity.DataSource;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.util.MediaSourceHelper;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("engine.yt-dlp");
    }

    /** An engine that prints, for the page it is given, what yt-dlp -J prints. */
    private void fakeEngine() throws Exception {
        String json = "{\"id\":\"abcdefghijk\",\"title\":\"A song\",\"uploader\":\"Someone\",\"duration\":215.0,"
                + "\"thumbnail\":\"https://img.example/p.jpg\",\"width\":1280,\"height\":720,\"formats\":["
                + "{\"format_id\":\"140\",\"url\":\"https://cdn.example/a.m4a\",\"ext\":\"m4a\",\"vcodec\":\"none\",\"acodec\":\"mp4a\",\"abr\":129.5,\"filesize\":3000},"
                + "{\"format_id\":\"136\",\"url\":\"https://cdn.example/v720.mp4\",\"ext\":\"mp4\",\"vcodec\":\"avc1\",\"acodec\":\"none\",\"height\":720,\"filesize\":9000},"
                + "{\"format_id\":\"18\",\"url\":\"https://cdn.example/v360.mp4\",\"ext\":\"mp4\",\"vcodec\":\"avc1\",\"acodec\":\"mp4a\",\"height\":360}]}";
        File script = tmp.newFile("yt-dlp");
        Files.write(script.toPath(), ("#!/bin/sh\n[ \"$1\" = \"-J\" ] || exit 2\ncat <<'EOF'\n" + json + "\nEOF\n").getBytes());
        assertTrue(script.setExecutable(true));
        System.setProperty("engine.yt-dlp", script.getAbsolutePath());
    }

    @Test
    public void pageFormatsFromTheEngineArePickedByResolutionWithSoundMergedIn() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        fakeEngine();
        String page = "https://www.youtube.com/watch?v=abcdefghijk";
        SourceInfo[] result = new SourceInfo[1];
        Exception[] error = new Exception[1];
        CountDownLatch latch = new CountDownLatch(1);
        VideoParser.parse(RuntimeEnvironment.getApplication(), page, new VideoParser.ParseCallback() {
            @Override
            public void onParseSuccess(String url, SourceInfo sourceInfo) {
                result[0] = sourceInfo;
            }

            @Override
            public void onParseError(String url, Exception e) {
                error[0] = e;
            }

            @Override
            public void onParseComplete(String url) {
                latch.countDown();
            }
        }, false);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        assertEquals(null, error[0]);

        SourceInfo info = result[0];
        assertEquals("A song", info.getTitle());
        assertEquals("abcdefghijk", info.getVideoId());
        assertEquals(215, info.getDefaultDuration());
        assertEquals(3, info.getAllMediaFormat().size());
        assertEquals(Resolution.P720, info.getMaxResolution());

        MediaFormat audio = MediaSourceHelper.findMediaFormat(info, Resolution.AUDIO_320K);
        assertEquals(Resolution.AUDIO_128K, audio.resolution);
        assertEquals("140", audio.formatId);
        assertEquals("18", MediaSourceHelper.findMediaFormat(info, Resolution.P480).formatId);

        MusicItemInfo item = new MusicItemInfo();
        item.sourceWebsiteUrl = page;
        item.sourceInfo = info;
        DataSource merged = MediaSourceHelper.createDataSource(item, Resolution.P720);
        assertNotNull(merged.getVideoTrack());
        assertEquals("https://cdn.example/v720.mp4", merged.getVideoTrack().path);
        assertEquals("https://cdn.example/a.m4a", merged.getAudioTrack().path);
        DataSource single = MediaSourceHelper.createDataSource(item, Resolution.P360);
        assertEquals(null, single.getVideoTrack());
        assertEquals("https://cdn.example/v360.mp4", single.getMainUrl());
    }
}
