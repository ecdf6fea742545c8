package com.torlabex.download.engine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResolutionTest {

    @Test
    public void namesAndHeightsMapToTheStepAtOrBelow() {
        assertEquals(Resolution.P720, Resolution.parseResolution(720));
        assertEquals(Resolution.P720, Resolution.parseResolution(1079));
        assertEquals(Resolution.UNKNOWN, Resolution.parseResolution(100));
        assertEquals(Resolution.AUDIO_128K, Resolution.parseResolution(Resolution.AUDIO_128K.getIntValue()));
        assertEquals(Resolution.P1080, Resolution.parseResolution("1080p"));
        assertEquals(Resolution.P2160, Resolution.parseResolution("4K"));
        assertEquals(Resolution.P480, Resolution.parseResolution("P480"));
        assertEquals(Resolution.UNKNOWN, Resolution.parseResolution(""));
        assertTrue(Resolution.parseResolution("128kbps").isAudioFormat());
    }
}
