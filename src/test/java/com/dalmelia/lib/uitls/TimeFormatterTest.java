package com.dalmelia.lib.uitls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    @Test
    public void playTimesFormatAndParseBack() {
        assertEquals("00:00", TimeFormatter.format(-5));
        assertEquals("01:15", TimeFormatter.format(75));
        assertEquals("1:02:05", TimeFormatter.format(3725));
        assertEquals(75_000, TimeFormatter.parseDuration("01:15"));
        assertEquals(3_725_000, TimeFormatter.parseDuration("1:02:05"));
        assertEquals(0, TimeFormatter.parseDuration("live"));
        assertEquals(0, TimeFormatter.parseDuration(null));
    }
}
