package com.mpplay.play.cast.event;

/**
 * Posted on the EventBus when the app has connected to a Cast device.
 */
public class CastConnectedEvent {
}
