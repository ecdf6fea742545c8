/*
 * Stand-in for the player library's subtitle event (the fork of PlayerBase that was only on
 * JCenter): the text of the subtitle cue the player shows now, posted on the EventBus.
 */
package com.kk.taurus.playerbase.event;

public class SubtitleTextEvent {
    private final String content;

    public SubtitleTextEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
