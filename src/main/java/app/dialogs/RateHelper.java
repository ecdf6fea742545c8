package app.dialogs;

import android.content.Context;

import app.dialog2.RatePromptDialog;

/**
 * The settings screens' "rate us" row: the rating prompt, opened from the settings.
 */
public final class RateHelper {
    private RateHelper() {
    }

    public static void show(Context context) {
        new RatePromptDialog(context, true).show();
    }
}
