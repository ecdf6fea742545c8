package com.torlabex.download.engine.parse.ins.model;

import java.util.LinkedHashMap;

/** The reels of a highlight request, keyed by reel id ("highlight:123"). */
public class HighlightsDetailResponse {
    private Reels reels;

    public Reels getReels() {
        return reels;
    }

    public static class Reels extends LinkedHashMap<String, Reel> {
        /** The requested highlight: the first reel. */
        public Reel getHighlight() {
            return isEmpty() ? null : values().iterator().next();
        }
    }
}
