package com.dalmelia.lib.uitls;

import android.graphics.Color;

/**
 * Colour helpers of the music screens.
 */
public final class ColorHelper {

    private ColorHelper() {
    }

    /**
     * The red, green and blue parts of a colour, in that order.
     */
    public static int[] toRgb(int color) {
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }
}
