package com.torlabex.download.engine.event;

/**
 * Asks the player screen to open the online subtitle search.
 */
public class JumpOnlineSubtitleEvent {
}
