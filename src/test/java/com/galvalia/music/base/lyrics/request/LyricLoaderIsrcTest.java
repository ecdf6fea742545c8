package com.galvalia.music.base.lyrics.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvalia.music.base.lyrics.Metadata;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Locale;

/** An ISRC's region picks the storefront and language in which the song's own names are asked for. */
@RunWith(RobolectricTestRunner.class)
public class LyricLoaderIsrcTest {
    private final Locale device = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(device);
        System.clearProperty("music.apple.base");
    }

    @Test
    public void japaneseIsrcFetchesTheJapaneseNamesOnAnEnglishDevice() throws Exception {
        Locale.setDefault(Locale.US);
        try (LyricServer server = new LyricServer(Collections.singletonMap("/v1/catalog/jp/songs", query ->
                "{\"data\":[{\"id\":\"77\",\"attributes\":" + (query.contains("l=ja-JP")
                        ? "{\"name\":\"Yoake\",\"artistName\":\"Mio Sora\"}}]}"
                        : "{\"name\":\"Dawn\",\"artistName\":\"Mio\"}}]}")))) {
            System.setProperty("music.apple.base", server.baseUrl());

            Metadata names = LyricLoader.findMetadataByIsrc("JPAB02400001");

            assertEquals("Yoake", names.track);
            assertEquals("Mio Sora", names.artist);
            assertTrue(server.queries.get(0), server.queries.get(0).contains("JPAB02400001"));
            // An ISRC of the device's own language asks for nothing.
            assertNull(LyricLoader.findMetadataByIsrc("USAB02400001"));
            assertEquals(1, server.queries.size());
        }
    }
}
