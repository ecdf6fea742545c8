package com.galvalia.music.base.lyrics.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import musicsources.LyricSourceServer;

@RunWith(RobolectricTestRunner.class)
public class MusixmatchLyricProviderTest {
    private LyricSourceServer server;

    @Before
    public void setUp() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        server = LyricSourceServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchesTimedLyricByTrackId() {
        Lyric lyric = new MusixmatchLyricProvider().fetchLyric("Harbour Lights", "The Tides");

        assertEquals("MX", lyric.source);
        assertEquals(3, lyric.lrcLineList.size());
        assertEquals(11000, lyric.lrcLineList.get(1).time);
        assertEquals("I come home from the sea", lyric.lrcLineList.get(1).lrcContent);
        // Only translations at least 66% complete count.
        assertEquals(Arrays.asList("fr", "es", "de"), lyric.translateStatus);
        assertTrue(lyric.isValid());
        assertEquals(Collections.emptyList(), new MusixmatchLyricProvider().fetchLyric("Yoake", "Mio Sora").translateStatus);
    }

    @Test
    public void instrumentalAndRestrictedTracks() {
        assertNull(new MusixmatchLyricProvider().fetchLyric("Slow Rain", "Kestrel"));

        Lyric restricted = new MusixmatchLyricProvider().fetchLyric("Low Water", "The Tides");
        assertFalse(restricted.isAuthorized);
        assertEquals(1, restricted.lrcLineList.size());
    }

    @Test
    public void withoutKeyNothingIsRequested() {
        System.clearProperty("music.musixmatch.secret");
        assertNull(new MusixmatchLyricProvider().fetchLyric("Harbour Lights", "The Tides"));
    }
}
