package com.torlabex.download.engine.event;

/**
 * Posted when the chapters of the playing video have changed.
 */
public class ChapterChangedEvent {
}
