package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaExtractor;
import android.os.Looper;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.ShazamMatch;
import com.torlabex.shazam.ShazamTest;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import config.RemoteConfig;
import matchserver.LocalMatchServer;

/** A local file's song is found by matching its best-scored windows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShazamSegmentRecognizerTest.TimedExtractor.class)
public class ShazamSegmentRecognizerTest {
    private static final int RATE = 16000;

    /** The extractor of a raw 16 kHz mono track, with sample times and seeking. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        private int[] positions() throws ReflectiveOperationException {
            Field field = ShadowMediaExtractor.class.getDeclaredField("trackSampleReadPositions");
            field.setAccessible(true);
            return (int[]) field.get(this);
        }

        @Implementation
        protected long getSampleTime() throws ReflectiveOperationException {
            return positions()[0] / 2 * 1_000_000L / RATE;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) throws ReflectiveOperationException {
            positions()[0] = (int) (timeUs * RATE / 1_000_000L) * 2;
        }
    }

    private LocalMatchServer server;

    @After
    public void tearDown() {
        System.clearProperty("shazamkit.base_url");
        ShadowMediaCodec.clearCodecs();
        if (server != null) server.close();
    }

    @Test
    public void localFileIsRecognizedFromItsWindows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Framework.init(RuntimeEnvironment.getApplication());
        server = ShazamTest.tideServer(60);
        RemoteConfig.save(context, "{\"music\":{\"apple_tokens\":\"" + server.issueToken() + "\"}}");
        ShazamTest.decodes("/music/tide.raw", ShazamTest.song(1, RATE, 0, 60));
        AtomicReference<MatchResult> found = new AtomicReference<>();

        // The recognizer blocks while it tries each window, so it runs off the main thread.
        new Thread(() -> ShazamSegmentRecognizer.recognize(context, "/music/tide.raw", 60_000, 3, found::set)).start();
        long end = System.currentTimeMillis() + 60_000;
        while (found.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(String.valueOf(found.get()), found.get() instanceof MatchResult.ShazamMatched);
        ShazamMatch match = ((MatchResult.ShazamMatched) found.get()).getMatches().get(0);
        assertEquals("Tide", match.getTitle());
        assertTrue(String.valueOf(match.getMatchOffset()), match.getMatchOffset() >= 12_000 && match.getMatchOffset() <= 45_500);
    }

    @Test
    public void refusedTokenIsReportedAsAnError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Framework.init(RuntimeEnvironment.getApplication());
        server = ShazamTest.tideServer(60);
        RemoteConfig.save(context, "{\"music\":{\"apple_tokens\":\"expired\"}}");
        ShazamTest.decodes("/music/tide.raw", ShazamTest.song(1, RATE, 0, 60));
        AtomicReference<MatchResult> found = new AtomicReference<>();
        Thread thread = new Thread(() -> ShazamSegmentRecognizer.recognize(context, "/music/tide.raw", 60_000, 3, found::set));
        thread.start();
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(String.valueOf(found.get()), found.get() instanceof MatchResult.ShazamError);
    }

    @Test
    public void windowsStayInsideTheTrack() {
        List<long[]> windows = ShazamSegmentRecognizer.splitWindows(20_000);
        assertArrayEquals(new long[]{4_000, 12_000}, windows.get(0));
        assertArrayEquals(new long[]{12_000, 20_000}, windows.get(3));
        assertArrayEquals(new long[]{0, 8_000}, ShazamSegmentRecognizer.splitWindows(5_000).get(2));
    }
}
