package com.mpplay.tmdb.event;

/**
 * Posted on the EventBus after the matched media changed.
 */
public class TmdbDataChangedEvent {
}
