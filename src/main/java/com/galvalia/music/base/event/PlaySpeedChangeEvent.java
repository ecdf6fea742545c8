package com.galvalia.music.base.event;

/**
 * Posted after the play speed changed; subscribers read the speed from the player.
 */
public class PlaySpeedChangeEvent {
}
