/*
 * Stand-in for the player library's subtitle track entry (the fork of PlayerBase that was only on
 * JCenter): one selectable text track of the playing media.
 */
package com.kk.taurus.playerbase.player;

import java.io.Serializable;
import java.util.Objects;

public class SubtitleTrack implements Serializable {
    public String trackId;
    public String name;
    public String languageCode;
    public String format;
    public int groupIndex;
    public int index;
    public boolean isDisabled;

    /** The same entry of the playing media's track list: the lists are built anew on each call. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SubtitleTrack)) {
            return false;
        }
        SubtitleTrack t = (SubtitleTrack) o;
        return Objects.equals(trackId, t.trackId) && groupIndex == t.groupIndex && index == t.index
                && isDisabled == t.isDisabled;
    }

    @Override
    public int hashCode() {
        return Objects.hash(trackId, groupIndex, index, isDisabled);
    }
}
