package com.dalmelia.library.base.application;

/**
 * Marks an activity that shows over the one below it with a see-through window.
 */
public interface TransparentActivity {
}
