/*
 * Stand-in for the player library's audio track entry (the fork of PlayerBase that was only on
 * JCenter): one selectable audio track of the playing media.
 */
package com.kk.taurus.playerbase.player;

import java.io.Serializable;
import java.util.Objects;

public class AudioTrack implements Serializable {
    public String trackId;
    public String trackType;
    public String description;
    public String language;
    public String codec;
    public int groupIndex;
    public int index;
    public int bitRate;
    public int sampleRate;
    public int channelCount;
    public boolean isDisabled;

    /** The same entry of the playing media's track list: the lists are built anew on each call. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioTrack)) {
            return false;
        }
        AudioTrack t = (AudioTrack) o;
        return Objects.equals(trackId, t.trackId) && groupIndex == t.groupIndex && index == t.index
                && isDisabled == t.isDisabled;
    }

    @Override
    public int hashCode() {
        return Objects.hash(trackId, groupIndex, index, isDisabled);
    }
}
