/*
 * Runs a regex taken from PatternCache against text to test for a match or pull out its first
 * capture group.
 */
package com.dalmelia.lib.uitls;

import com.torlabex.download.engine.util.PatternCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RegexUtils {
    /**
     * Returns group 1 of the first match, or null; the regex needs at least one group.
     */
    public static String findFirstGroup(final String html, final String regex) {
        final Pattern pattern = PatternCache.getCachedPattern(regex);
        final Matcher matcher = pattern.matcher(html);
        if (matcher.find()) return matcher.group(1);

        return null;
    }

    public static boolean containsPattern(final String html, final String regex) {
        final Pattern pattern = PatternCache.getCachedPattern(regex);
        final Matcher matcher = pattern.matcher(html);
        return matcher.find();
    }
}
