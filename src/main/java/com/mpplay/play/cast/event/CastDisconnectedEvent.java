package com.mpplay.play.cast.event;

/**
 * Posted on the EventBus when the app has disconnected from a Cast device.
 */
public class CastDisconnectedEvent {
}
