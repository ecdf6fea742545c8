package com.torlabex.download.engine.ui;

/**
 * Marks a screen that hosts the video player itself.
 */
public interface ActivityCallback {
}
