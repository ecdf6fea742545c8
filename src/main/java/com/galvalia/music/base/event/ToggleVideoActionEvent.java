package com.galvalia.music.base.event;

/**
 * Asks the video screen's controls to toggle between shown and hidden.
 */
public class ToggleVideoActionEvent {
}
