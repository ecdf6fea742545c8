package model;

/**
 * Something a play queue is built from (a radio, a station); its key is the queue's unique id.
 */
public interface PlaySource {
    String getKey();
}
