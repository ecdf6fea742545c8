/*
 * Records URLs in a static set; duplicates are stored once.
 */
package com.torlabex.download.engine.util;

import java.util.HashSet;
import java.util.Set;

public abstract class SeenUrlRegistry {

    private static final Set seenUrls = new HashSet();

    public static void addSeenUrl(String url) {
        seenUrls.add(url);
    }

}
