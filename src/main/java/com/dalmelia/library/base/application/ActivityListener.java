package com.dalmelia.library.base.application;

/**
 * Marks an activity that works for another screen and closes when its task is done.
 */
public interface ActivityListener {
}
