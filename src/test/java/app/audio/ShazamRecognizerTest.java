package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvalia.music.base.identify.RecognizeResult;
import com.torlabex.shazam.ShazamTest;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicReference;

import app.music.metadata.RecognizeCallback;
import config.RemoteConfig;
import matchserver.LocalMatchServer;

/** The app's recognizer hears the song on the microphone and hands on what the service says. */
@RunWith(RobolectricTestRunner.class)
public class ShazamRecognizerTest {
    private LocalMatchServer server;
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = ShazamTest.tideServer(30);
        Framework.init(RuntimeEnvironment.getApplication());
        byte[] playing = ShazamTest.song(1, 48000, 4, 30);
        ShazamTest.microphoneHears(playing);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        System.clearProperty("shazamkit.base_url");
        server.close();
    }

    private Object listen(String token) throws InterruptedException {
        RemoteConfig.save(RuntimeEnvironment.getApplication(), "{\"music\":{\"apple_tokens\":\"" + token + "\"}}");
        ShazamRecognizer recognizer = new ShazamRecognizer();
        recognizer.setCallback(new RecognizeCallback() {
            @Override
            public void onResult(RecognizeResult result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(boolean isError, boolean isAuthError) {
                outcome.set(new boolean[]{isError, isAuthError});
            }
        });
        long end = System.currentTimeMillis() + 30_000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        recognizer.cancel();
        return outcome.get();
    }

    @Test
    public void songOnTheMicrophoneIsIdentified() throws Exception {
        RecognizeResult result = (RecognizeResult) listen(server.issueToken());

        assertNotNull(result);
        assertEquals("Tide", result.track);
        assertEquals("Ona", result.artist);
        assertEquals("USAB12300001", result.isrc);
        assertEquals("1001", result.shazamID);
        assertEquals("2002", result.appleMusicId);
        assertEquals("http://localhost/art/800x800.jpg", result.artWorkUrl);
        assertEquals(4000, result.startOffset, 200);
    }

    @Test
    public void refusedTokenIsAnAuthFailure() throws Exception {
        boolean[] failure = (boolean[]) listen("expired");

        assertEquals(true, failure[0]);
        assertEquals(true, failure[1]);
    }
}
