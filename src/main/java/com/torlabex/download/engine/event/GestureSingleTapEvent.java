package com.torlabex.download.engine.event;

import android.view.MotionEvent;

/**
 * Posted when the user taps the player once.
 */
public class GestureSingleTapEvent {
    private final MotionEvent motionEvent;

    public GestureSingleTapEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }
}
