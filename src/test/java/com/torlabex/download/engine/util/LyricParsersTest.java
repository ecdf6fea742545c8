package com.torlabex.download.engine.util;

import static org.junit.Assert.assertEquals;

import com.torlabex.download.engine.lyric.Lyric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LyricParsersTest {

    @Test
    public void lrcLinesAreTimedSortedAndRepeatedTagsExpanded() {
        String lrc = "[ar:Someone]\n[00:12.5]second\r\n[00:02.30][01:00.123]chorus\n[00:05]first\nno tag";
        List<Lyric.Line> lines = LyricParsers.parse(lrc);

        assertEquals(4, lines.size());
        assertEquals(2300, lines.get(0).time);
        assertEquals("chorus", lines.get(0).lrcContent);
        assertEquals(5000, lines.get(1).time);
        assertEquals(12500, lines.get(2).time);
        assertEquals("second", lines.get(2).lrcContent);
        assertEquals(60123, lines.get(3).time);
        assertEquals("chorus", lines.get(3).lrcContent);
    }

    @Test
    public void titlesAreCleanedForMatching() {
        assertEquals("Song Name", LyricParsers.cleanTrackName("Song Name (Official Video) [HD] feat. Other"));
        assertEquals("(Intro)", LyricParsers.cleanTrackName("(Intro)"));
        assertEquals("cafe del mar", LyricParsers.cleanTitle("Café  Del-Mar (Remix)"));
    }
}
