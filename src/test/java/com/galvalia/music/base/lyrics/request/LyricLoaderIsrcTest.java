package com.galvalia.music.base.lyrics.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvalia.music.base.lyrics.Metadata;
import com.torlabex.download.engine.lyric.Lyric;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import config.RemoteConfig;
import musicsources.AppleCatalogueServer;
import musicsources.LyricSourceServer;
import musicsources.MusicServer;

/**
 * A song's lyric is looked up under the names of its own language, which the Apple
 * catalogue gives for the region of its ISRC.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricLoaderIsrcTest {
    private static final Locale DEVICE = Locale.getDefault();
    private static LyricSourceServer lyrics;
    private static AppleCatalogueServer apple;

    @BeforeClass
    public static void startServers() throws Exception {
        // Read once as the app starts, like the lyric sources' addresses.
        lyrics = LyricSourceServer.start();
        apple = AppleCatalogueServer.start();
    }

    @AfterClass
    public static void stopServers() {
        Locale.setDefault(DEVICE);
        lyrics.stop();
        apple.stop();
    }

    @Test
    public void japaneseIsrcFindsTheLyricUnderTheJapaneseNamesOnAnEnglishDevice() {
        Locale.setDefault(Locale.US);
        RemoteConfig.save(RuntimeEnvironment.getApplication(),
                "{\"music\":{\"apple_tokens\":\"" + MusicServer.issueToken() + "\"}}");
        Metadata metadata = new Metadata("Mio", "Dawn");
        metadata.isrc = "JPAB02400001";

        Lyric lyric = LyricLoader.loadLyric(metadata);

        assertEquals("QQ", lyric.source);
        assertEquals("yoake", lyric.trackName);
        assertEquals("mio sora", lyric.artist);
        assertTrue(lyric.lineBody, lyric.lineBody.contains("Yoake no sora"));
        // An ISRC of the device's own language asks for nothing.
        assertNull(LyricLoader.findMetadataByIsrc("USAB02400001"));
    }
}
