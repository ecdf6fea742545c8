package com.galvalia.music.base.event;

/**
 * The video's aspect ratio was switched.
 */
public class VideoAspectPlayModeChangeEvent {
}
