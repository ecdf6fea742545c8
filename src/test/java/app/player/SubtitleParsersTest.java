package app.player;

import static org.junit.Assert.assertEquals;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.galvalia.app.youtube.api.util.SubtitleCueUtils.SubtitleCue;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

/** The rules of the subtitle readers: times, line splitting and malformed cues. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleParsersTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static void assertCue(SubtitleCue cue, double start, double duration, String text) {
        assertEquals(start, cue.start, 0.0005);
        assertEquals(duration, cue.duration, 0.0005);
        assertEquals(text, cue.text);
    }

    @Test
    public void srt_readsCommaAndDotTimes_splitsLines_andSkipsBlocksWithoutATime() {
        List<SubtitleCue> cues = new SrtSubtitleParser().parse("\uFEFF1\r\n00:00:01,500 --> 00:00:03,000\r\nHello\r\nWorld\r\n\r\n"
                + "2\nbroken --> time\nSkipped\n\n3\n01:00:00.25 --> 01:00:01.000\nLast\n");
        assertEquals(3, cues.size());
        assertCue(cues.get(0), 1.5, 1.5, "Hello");
        assertCue(cues.get(1), 1.5, 1.5, "World");
        assertCue(cues.get(2), 3600.25, 0.75, "Last");
    }

    @Test
    public void vtt_readsShortAndLongTimes_andIgnoresHeaderAndNotes() {
        List<SubtitleCue> cues = new VttParser().parse("WEBVTT\n\nNOTE a note\n\n00:01.000 --> 00:02.500\nA\n\n"
                + "01:02:03.500 --> 01:02:04.000\nB\n");
        assertEquals(2, cues.size());
        assertCue(cues.get(0), 1.0, 1.5, "A");
        assertCue(cues.get(1), 3723.5, 0.5, "B");
    }

    @Test
    public void vtt_appliesTimingLinesThatCarryCueSettings() {
        List<SubtitleCue> cues = new VttParser().parse("WEBVTT\n\n00:01.000 --> 00:02.500 align:start position:10%\nA\n");
        assertEquals(1, cues.size());
        assertCue(cues.get(0), 1.0, 1.5, "A");
    }

    @Test
    public void storedTrack_isWrittenWithAsciiDigits_inAnArabicLocale() {
        Framework.init(RuntimeEnvironment.getApplication());
        Locale.setDefault(new Locale("ar"));
        MusicItemInfo item = new MusicItemInfo();
        item.src = "/sdcard/Movies/film.mp4";
        SubtitleHelper.parseAndSaveSubtitle(RuntimeEnvironment.getApplication(), item, MediaPlayer.SubtitleIndex.SUB1,
                "1\n00:00:12,345 --> 00:00:14,000\nLine\n", "srt");
        List<SubtitleCue> cues = SubtitleHelper.readSubtitleEntries(RuntimeEnvironment.getApplication(), item, MediaPlayer.SubtitleIndex.SUB1);
        assertEquals(1, cues.size());
        assertCue(cues.get(0), 12.345, 1.655, "Line");
    }

    @Test
    public void microDvd_takesTheFrameRateFromTheFirstLine_andSplitsAtBars() {
        List<SubtitleCue> cues = new MicroDvdSubtitleParser().parse("{1}{1}25.000\n{50}{100}{y:i}Hi|there\nnot a cue\n");
        assertEquals(2, cues.size());
        assertCue(cues.get(0), 2.0, 2.0, "Hi");
        assertCue(cues.get(1), 2.0, 2.0, "there");
    }

    @Test
    public void ssa_followsTheFormatLine_dropsOverrideCodes_andSkipsBadTimes() {
        List<SubtitleCue> cues = new SsaSubtitleParser().parse("[Script Info]\nTitle: x\n\n[Events]\n"
                + "Format: Layer, End, Start, Style, Text\n"
                + "Dialogue: 0,0:00:03.50,0:00:01.00,Default,{\\i1}Hi, you\\Nthere\n"
                + "Dialogue: 0,bad,0:00:01.00,Default,Skipped\n");
        assertEquals(2, cues.size());
        assertCue(cues.get(0), 1.0, 2.5, "Hi, you");
        assertCue(cues.get(1), 1.0, 2.5, "there");
    }

    @Test
    public void siteCaptions_unescapeTwice_readMillisecondForm_andGroupByTime() {
        List<SubtitleCue> cues = SubtitleCueUtils.parseCaptions("<?xml version=\"1.0\"?><transcript>"
                + "<text start=\"1.5\" dur=\"2\">It&amp;#39;s\nhere</text><text start=\"x\">bad</text>"
                + "<text start=\"4\" dur=\"1\"></text><text start=\"5\" dur=\"1\">A &amp;amp; B</text></transcript>");
        assertEquals(3, cues.size());
        assertCue(cues.get(0), 1.5, 2, "It's");
        assertCue(cues.get(2), 5, 1, "A & B");

        List<SubtitleCueUtils.SubtitleItem> items = SubtitleCueUtils.convertCues(cues);
        assertEquals(2, items.size());
        assertEquals("It's\nhere", items.get(0).text);
        assertEquals(1500, items.get(0).getStartTime());

        List<SubtitleCue> ms = SubtitleCueUtils.parseCaptions("<timedtext><body><p t=\"2500\" d=\"500\">Hi</p></body></timedtext>");
        assertCue(ms.get(0), 2.5, 0.5, "Hi");
    }

    @Test
    public void siteCaptions_keepACharacterAboveTheBasicPlane() {
        List<SubtitleCue> cues = SubtitleCueUtils.parseCaptions("<transcript><text start=\"1\" dur=\"2\">Hi &amp;#128512;</text></transcript>");
        assertCue(cues.get(0), 1, 2, "Hi \uD83D\uDE00");
    }
}
