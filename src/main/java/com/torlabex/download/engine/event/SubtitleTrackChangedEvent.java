package com.torlabex.download.engine.event;

/**
 * Posted when another subtitle track was chosen.
 */
public class SubtitleTrackChangedEvent {
}
