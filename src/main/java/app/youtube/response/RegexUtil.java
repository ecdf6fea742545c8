package app.youtube.response;

import android.text.TextUtils;

import com.torlabex.download.engine.util.PatternCache;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/** Regex helpers over the site's JSON text, used by the response parsers. */
public class RegexUtil {
    /** Group 1 of the first match, or null. */
    public static String findFirst(String str, String regex) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Matcher matcher = PatternCache.getCachedPattern(regex).matcher(str);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * For each match of a marker that ends at an opening brace, the whole object from that brace
     * to its matching closing brace (strings in the JSON are skipped).
     */
    public static List<String> findSections(String str, String regex) {
        List<String> sections = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return sections;
        }
        Matcher matcher = PatternCache.getCachedPattern(regex).matcher(str);
        while (matcher.find()) {
            int start = matcher.end() - 1;
            int end = closingBrace(str, start);
            sections.add(str.substring(start, end));
        }
        return sections;
    }

    private static int closingBrace(String str, int start) {
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < str.length(); i++) {
            char c = str.charAt(i);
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
        return str.length();
    }

    /** The text from each match of the marker up to the next match (or the end). */
    public static List<String> splitSections(String str, String regex) {
        List<String> sections = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return sections;
        }
        Matcher matcher = PatternCache.getCachedPattern(regex).matcher(str);
        int start = -1;
        while (matcher.find()) {
            if (start >= 0) {
                sections.add(str.substring(start, matcher.start()));
            }
            start = matcher.start();
        }
        if (start >= 0) {
            sections.add(str.substring(start));
        }
        return sections;
    }

    /** The last (largest) url of the thumbnails list that the regex's group 1 holds. */
    public static String findThumbnail(String str, String regex) {
        String thumbnails = findFirst(str, regex);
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
    public static String findArtwork(String str, String regex) {
        String url = findThumbnail(str, regex);
        return url == null ? null : url.replaceAll("=w\\d+-h\\d+", "=w544-h544");
    }
}
