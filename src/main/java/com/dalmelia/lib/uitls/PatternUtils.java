package com.dalmelia.lib.uitls;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/** Compiled regular expressions, kept so each is compiled once. */
public class PatternUtils {
    private static final Map<String, Pattern> CACHE = new ConcurrentHashMap<>();

    public static Pattern compile(String regex) {
        Pattern pattern = CACHE.get(regex);
        if (pattern == null) {
            pattern = Pattern.compile(regex);
            CACHE.put(regex, pattern);
        }
        return pattern;
    }
}
