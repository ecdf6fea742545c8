package com.galvalia.music.base.event;

/**
 * Progress of the automatic track analysis: how many songs remain.
 */
public class AnalyzeProcessEvent {
    public int remain;

    public AnalyzeProcessEvent(int remain) {
        this.remain = remain;
    }
}
