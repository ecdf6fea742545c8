/*
 * Stand-in for the player library's subtitle track entry (the fork of PlayerBase that was only on
 * JCenter): one selectable text track of the playing media.
 */
package com.kk.taurus.playerbase.player;

import java.io.Serializable;

public class SubtitleTrack implements Serializable {
    public String trackId;
    public String name;
    public String languageCode;
    public String format;
    public int groupIndex;
    public int index;
    public boolean isDisabled;
}
