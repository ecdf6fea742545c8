package com.galvalia.music.base.event;

/**
 * Progress of the song matching: the track being matched, the total and the count done.
 */
public class MatchSongEvent {
    public String track;
    public int total;
    public int remain;

    public MatchSongEvent(String track, int total, int remain) {
        this.track = track;
        this.total = total;
        this.remain = remain;
    }
}
