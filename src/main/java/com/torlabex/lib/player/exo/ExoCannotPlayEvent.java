package com.torlabex.lib.player.exo;

/**
 * Posted on the EventBus when ExoPlayer cannot play the current source, so that the player can
 * switch to the other decoder.
 */
public class ExoCannotPlayEvent {
}
