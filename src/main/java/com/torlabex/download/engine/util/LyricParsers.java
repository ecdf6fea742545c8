package com.torlabex.download.engine.util;

import android.text.TextUtils;

import com.torlabex.download.engine.lyric.Lyric;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC text into timed lines, and cleans titles and track names for matching.
 */
public class LyricParsers {
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final Pattern BRACKETS = Pattern.compile("\\s*[(\\[（【][^)\\]）】]*[)\\]）】]");
    private static final Pattern FEATURING = Pattern.compile("(?i)\\s+(feat\\.?|ft\\.?|featuring)\\s+.*$");

    /**
     * Each line may carry several time tags ("[00:12.30][01:02.00]text"); tags of metadata such
     * as "[ar:...]" are skipped. The lines are sorted by time.
     */
    public static List<Lyric.Line> parse(String lrcText) {
        List<Lyric.Line> lines = new ArrayList<>();
        if (TextUtils.isEmpty(lrcText)) {
            return lines;
        }
        for (String raw : lrcText.split("\\r?\\n")) {
            Matcher m = TIME_TAG.matcher(raw);
            List<Long> times = new ArrayList<>();
            int end = 0;
            while (m.find() && m.start() == end) {
                long minutes = Long.parseLong(m.group(1));
                long seconds = Long.parseLong(m.group(2));
                long millis = 0;
                String fraction = m.group(3);
                if (fraction != null) {
                    millis = Long.parseLong(fraction);
                    if (fraction.length() == 1) {
                        millis *= 100;
                    } else if (fraction.length() == 2) {
                        millis *= 10;
                    }
                }
                times.add(minutes * 60000 + seconds * 1000 + millis);
                end = m.end();
            }
            String content = raw.substring(end).trim();
            for (long time : times) {
                lines.add(new Lyric.Line(time, content));
            }
        }
        Collections.sort(lines, Comparator.comparingLong(Lyric.Line::getTime));
        return lines;
    }

    /**
     * Lower case, accents removed, punctuation turned into single spaces.
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        String s = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        s = s.toLowerCase(Locale.ROOT).replaceAll("[\\p{P}\\p{S}]+", " ");
        return s.replaceAll("\\s+", " ").trim();
    }

    /**
     * The track name without bracketed notes ("(Official Video)", "[Lyrics]") and without a
     * featuring part.
     */
    public static String cleanTrackName(String track) {
        if (TextUtils.isEmpty(track)) {
            return track;
        }
        String s = BRACKETS.matcher(track).replaceAll("");
        s = FEATURING.matcher(s).replaceAll("");
        s = s.trim();
        return s.isEmpty() ? track.trim() : s;
    }

    /**
     * A title as matching compares it: cleaned, then normalized.
     */
    public static String cleanTitle(String title) {
        return normalize(cleanTrackName(title));
    }
}
