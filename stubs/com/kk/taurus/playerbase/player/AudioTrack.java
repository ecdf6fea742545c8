/*
 * Stand-in for the player library's audio track entry (the fork of PlayerBase that was only on
 * JCenter): one selectable audio track of the playing media.
 */
package com.kk.taurus.playerbase.player;

import java.io.Serializable;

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
}
