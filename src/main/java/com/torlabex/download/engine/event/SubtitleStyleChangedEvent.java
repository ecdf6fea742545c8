package com.torlabex.download.engine.event;

/**
 * Posted when the subtitle style settings have changed.
 */
public class SubtitleStyleChangedEvent {
}
