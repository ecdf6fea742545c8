package com.dalmelia.lib.uitls;

import android.content.Context;
import android.view.View;

/**
 * Layout facts of the current configuration.
 */
public final class UiUtils {
    private UiUtils() {
    }

    /** Whether the screen lays out right to left, as for Arabic or Hebrew. */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
