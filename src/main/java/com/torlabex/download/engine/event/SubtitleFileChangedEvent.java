package com.torlabex.download.engine.event;

/**
 * Posted when a subtitle file of the playing item was added or removed.
 */
public class SubtitleFileChangedEvent {
    public boolean isDelete;
    public boolean isDual;
}
