/*
 * Stand-in for the app's analytics tracker (analytics services are not rebuilt): events are
 * written to the log only.
 */
package com.dalmelia.lib.uitls;

import android.content.Context;
import android.util.Log;

public final class EventTracker {
    private static final String TAG = "EventTracker";
    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, String value) {
        Log.d(TAG, name + "=" + value);
    }
}
