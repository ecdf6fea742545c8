package com.dalmelia.lib.uitls;

import android.graphics.Color;

public class ColorHelper {

    /**
     * The red, green and blue parts of an ARGB colour, each 0–255.
     */
    public static int[] toRgb(int color) {
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }
}
