package com.galvalia.music.base.lyrics.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GoogleTranslatorTest {
    private LyricServer server;

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("music.translate.base");
    }

    private GoogleTranslator.TranslateResult translate(String reply) throws Exception {
        server = new LyricServer(Collections.singletonMap("/translate_a/single", q -> reply));
        System.setProperty("music.translate.base", server.baseUrl());
        return GoogleTranslator.translate("Hello\nWorld", "fr");
    }

    @Test
    public void joinsTheSentencesOfTheLongestArray() throws Exception {
        // The sentence list is not the first element here; every element must be looked at.
        GoogleTranslator.TranslateResult result = translate(
                "[null,[[\"x\"]],[[\"Bonjour\\n\",\"Hello\\n\"],[\"Monde\",\"World\"]],\"en\"]");

        assertEquals("Bonjour\nMonde", result.text);
        assertEquals("en", result.sourceLang);
        assertEquals("tl=fr", server.queries.get(0).replaceAll(".*&(tl=fr)&.*", "$1"));
    }

    @Test
    public void replyWithoutStringsGivesNothing() throws Exception {
        assertNull(translate("[]"));
    }
}
