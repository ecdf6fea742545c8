package com.galvalia.music.base.event;

/**
 * Asks the player views to show the A-B loop panel.
 */
public class ABPlayEvent {
}
