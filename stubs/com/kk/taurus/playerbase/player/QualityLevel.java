/*
 * Stand-in for the YouTube player's quality level (the fork of PlayerBase that was only on
 * JCenter).
 */
package com.kk.taurus.playerbase.player;

public enum QualityLevel {
    AUTO, TINY, SMALL, MEDIUM, LARGE, HD720, HD1080, HIGHRES, UNKNOWN;

    /**
     * The name the YouTube player uses for the level ("hd720").
     */
    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
