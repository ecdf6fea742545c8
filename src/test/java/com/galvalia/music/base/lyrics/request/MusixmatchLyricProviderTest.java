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

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class MusixmatchLyricProviderTest {

    private static String track(int id, int instrumental) {
        return "{\"message\":{\"header\":{\"status_code\":200},\"body\":{\"track\":{\"track_id\":" + id
                + ",\"instrumental\":" + instrumental + "}}}}";
    }

    private static String macro(String subtitleBody, int restricted) {
        return "{\"message\":{\"body\":{\"macro_calls\":{"
                + "\"matcher.track.get\":{\"message\":{\"header\":{\"status_code\":200},\"body\":{\"track\":{\"track_name\":\"Song\",\"artist_name\":\"Singer\","
                + "\"track_lyrics_translation_status\":[{\"from\":\"en\",\"to\":\"fr\",\"perc\":0.9},{\"from\":\"en\",\"to\":\"es\",\"perc\":0.5}]}}}},"
                + "\"track.lyrics.get\":{\"message\":{\"header\":{\"status_code\":200},\"body\":{\"lyrics\":{\"restricted\":" + restricted
                + ",\"lyrics_body\":\"Hello\\nWorld\",\"lyrics_copyright\":\"c\"}}}},"
                + "\"track.subtitles.get\":{\"message\":{\"body\":{\"subtitle_list\":[{\"subtitle\":{\"subtitle_body\":\"" + subtitleBody + "\"}}]}}}"
                + "}}}}";
    }

    private LyricServer server;

    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
    }

    private Lyric fetch(Function<String, String> search, Function<String, String> lyric) throws Exception {
        Map<String, Function<String, String>> routes = new HashMap<>();
        routes.put("/musixmatch/track.search", search);
        routes.put("/musixmatch/track.subtitle.get", lyric);
        server = new LyricServer(routes);
        System.setProperty("music.musixmatch.base", server.baseUrl());
        System.setProperty("music.musixmatch.secret", "test-token");
        return new MusixmatchLyricProvider().fetchLyric("Song", "Singer");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
        System.clearProperty("music.musixmatch.base");
        System.clearProperty("music.musixmatch.secret");
    }

    @Test
    public void fetchesTimedLyricByTrackId() throws Exception {
        Lyric lyric = fetch(q -> track(42, 0), q -> q.contains("track_id=42")
                ? macro("[00:01.00]Hello\\n[00:02.50]World", 0) : "{}");

        assertEquals("MX", lyric.source);
        assertEquals(2, lyric.lrcLineList.size());
        assertEquals(2500, lyric.lrcLineList.get(1).time);
        assertEquals("World", lyric.lrcLineList.get(1).lrcContent);
        // Only translations at least 66% complete count.
        assertEquals(java.util.Collections.singletonList("fr"), lyric.translateStatus);
        assertTrue(lyric.isValid());
        assertTrue(server.queries.get(0).contains("q_track=Song"));
    }

    @Test
    public void instrumentalAndRestrictedTracks() throws Exception {
        assertNull(fetch(q -> track(7, 1), q -> macro("[00:01.00]x", 0)));
        tearDown();

        Lyric restricted = fetch(q -> track(8, 0), q -> macro("", 1));
        assertFalse(restricted.isAuthorized);
        assertEquals(1, restricted.lrcLineList.size());
    }

    @Test
    public void withoutKeyNothingIsRequested() {
        System.setProperty("music.musixmatch.base", "http://127.0.0.1:9");
        assertNull(new MusixmatchLyricProvider().fetchLyric("Song", "Singer"));
    }
}
