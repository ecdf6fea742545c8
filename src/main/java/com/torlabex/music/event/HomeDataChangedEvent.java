package com.torlabex.music.event;

/**
 * Posted on the EventBus when the home screen's data (recent plays) changed.
 */
public class HomeDataChangedEvent {
}
