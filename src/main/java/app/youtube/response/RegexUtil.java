package app.youtube.response;

import android.text.TextUtils;

import com.torlabex.download.engine.util.PatternCache;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/** Regex helpers over the site's JSON text, used by the response parsers. */
public class RegexUtil {
    /** Group 1 of the first match, or null. */
    public static String findFirst(String text, String regex) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = PatternCache.getCachedPattern(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * For each match of a marker that ends at an opening brace, the whole object from that brace
     * to its matching closing brace (strings in the JSON are skipped).
     */
    public static List<String> findSections(String text, String regex) {
        List<String> sections = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return sections;
        }
        Matcher matcher = PatternCache.getCachedPattern(regex).matcher(text);
        while (matcher.find()) {
            int start = matcher.end() - 1;
            int end = closingBrace(text, start);
            sections.add(text.substring(start, end));
        }
        return sections;
    }

    private static int closingBrace(String text, int start) {
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
                if (depth == 0) {
                    return i + 1;
                }
            }
        }
        return text.length();
    }

    /** The text from each match of the marker up to the next match (or the end). */
    public static List<String> splitSections(String text, String regex) {
        List<String> sections = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return sections;
        }
        Matcher matcher = PatternCache.getCachedPattern(regex).matcher(text);
        int start = -1;
        while (matcher.find()) {
            if (start >= 0) {
                sections.add(text.substring(start, matcher.start()));
            }
            start = matcher.start();
        }
        if (start >= 0) {
            sections.add(text.substring(start));
        }
        return sections;
    }

    /** The last (largest) url of the thumbnails list that the regex's group 1 holds. */
    public static String findThumbnail(String text, String regex) {
        String thumbnails = findFirst(text, regex);
        if (TextUtils.isEmpty(thumbnails)) {
            return null;
        }
        String url = null;
        Matcher matcher = PatternCache.getCachedPattern("\"url\":\"(.+?)\"").matcher(thumbnails);
        while (matcher.find()) {
            url = matcher.group(1);
        }
        return url == null ? null : url.replace("\\u0026", "&");
    }

    /** findThumbnail, asked at artwork size where the address carries its size. */
    public static String findArtwork(String text, String regex) {
        String url = findThumbnail(text, regex);
        return url == null ? null : url.replaceAll("=w\\d+-h\\d+", "=w544-h544");
    }
}
