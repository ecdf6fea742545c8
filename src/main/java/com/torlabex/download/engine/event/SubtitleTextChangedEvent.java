package com.torlabex.download.engine.event;

/**
 * Posted with the subtitle text to show now, for the first or the second (dual) subtitle.
 */
public class SubtitleTextChangedEvent {
    private final String content;
    private final boolean isDual;

    public SubtitleTextChangedEvent(String content, boolean isDual) {
        this.content = content;
        this.isDual = isDual;
    }

    public String getContent() {
        return content;
    }

    public boolean isDual() {
        return isDual;
    }
}
