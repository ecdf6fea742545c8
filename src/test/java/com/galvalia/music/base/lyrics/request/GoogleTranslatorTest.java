package com.galvalia.music.base.lyrics.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import musicsources.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleTranslatorTest {
    private TranslateServer server;

    @Before
    public void setUp() throws Exception {
        server = TranslateServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void joinsTheTranslatedLinesAndTheDetectedLanguage() {
        GoogleTranslator.TranslateResult result = GoogleTranslator.translate("Hello\nWorld", "fr");

        assertEquals("Bonjour\nMonde", result.text);
        assertEquals("en", result.sourceLang);
    }

    @Test
    public void replyWithoutSentencesGivesNothing() {
        assertNull(GoogleTranslator.translate("", "fr"));
    }
}
