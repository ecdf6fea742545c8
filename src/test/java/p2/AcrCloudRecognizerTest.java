package p2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galvalia.music.base.identify.RecognizeResult;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.shazam.ShazamTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import app.audio.ShazamSegmentRecognizerTest;
import app.music.metadata.RecognizeCallback;
import app.music.metadata.RecognizeManager;
import config.RemoteConfig;
import matchserver.LocalMatchServer;

/** With the first recognizer switched off, the second names a catalogued song's file and not an unknown one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShazamSegmentRecognizerTest.TimedExtractor.class)
public class AcrCloudRecognizerTest {
    private LocalMatchServer server;

    @After
    public void tearDown() {
        System.clearProperty("shazamkit.base_url");
        System.clearProperty("acrcloud.base");
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
        server.close();
    }

    private static Object recognize(Application app, String name, long seed) throws Exception {
        byte[] song = ShazamTest.song(seed, 16000, 0, 60);
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), song);
        ShazamTest.decodes(file.getPath(), song);
        MusicItemInfo item = new MusicItemInfo();
        item.localFilePath = file.getPath();
        item.durationOfMs = 60_000;
        AtomicReference<Object> outcome = new AtomicReference<>();
        RecognizeManager.recognizeFile(app, item, new RecognizeCallback() {
            @Override
            public void onResult(RecognizeResult result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(boolean fileNotExits, boolean enableParticipate) {
                outcome.set("no match");
            }
        });
        return outcome.get();
    }

    @Test
    public void catalogueSongFileIsNamedAndAnUnknownOneIsNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ShazamTest.tideServer(60);
        System.setProperty("acrcloud.base", server.baseUrl());
        RemoteConfig.save(app, "{\"music\":{\"shazam_enabled\":false}}");

        RecognizeResult tide = (RecognizeResult) recognize(app, "track07.raw", 1);

        assertEquals("Tide", tide.track);
        assertEquals("Ona", tide.artist);
        assertEquals("USAB12300001", tide.isrc);
        assertEquals(60_000, tide.duration);
        assertEquals("no match", recognize(app, "track08.raw", 2));
    }
}
