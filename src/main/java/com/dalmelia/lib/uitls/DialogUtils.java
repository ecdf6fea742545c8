package com.dalmelia.lib.uitls;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows dialogs only while their screen is alive, so a late show does not crash.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** The dialog, shown (its callers size its window after), or null when its screen is gone. */
    public static AlertDialog create(AlertDialog.Builder builder) {
        return show(builder);
    }

    /** The shown dialog, or null when its screen is gone or the window cannot take it. */
    public static AlertDialog show(AlertDialog.Builder builder) {
        if (!ThreadUtils.isActivityAlive(builder.getContext())) {
            return null;
        }
        try {
            return builder.show();
        } catch (Exception e) {
            return null;
        }
    }

    public static AlertDialog show(Context context, AlertDialog.Builder builder, boolean cancelOnTouchOutside) {
        if (!ThreadUtils.isActivityAlive(context)) {
            return null;
        }
        AlertDialog dialog = show(builder);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
        return dialog;
    }
}
