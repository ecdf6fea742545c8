/*
 * Gives every menu action one shared step: finishing whichever activity the tracker reports on
 * top, if any.
 */
package app.menu.action;

import android.app.Activity;

import com.torlabex.whatsapp.sticker.util.ActivityTracker;

public abstract class BaseAction {
    protected void closeActivity() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
