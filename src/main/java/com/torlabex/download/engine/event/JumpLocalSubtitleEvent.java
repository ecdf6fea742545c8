package com.torlabex.download.engine.event;

/**
 * Asks the player screen to open the local subtitle picker.
 */
public class JumpLocalSubtitleEvent {
}
