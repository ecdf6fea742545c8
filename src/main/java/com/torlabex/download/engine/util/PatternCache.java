/*
 * Compiles each regex once, case-insensitive, and returns the same Pattern for later calls with
 * that exact string; entries are never removed.
 */
package com.torlabex.download.engine.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 缓存 Pattern 对象，避免重复编译
 */
public abstract class PatternCache {

    private static final Map patternCache = new HashMap();

    public static Pattern getCachedPattern(String regex) {
        Pattern p = (Pattern) patternCache.get(regex);
        if (p == null) {
            p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            patternCache.put(regex, p);
        }
        return p;
    }
}
