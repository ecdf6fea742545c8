package com.dalmelia.lib.uitls;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

/**
 * Shades laid over images and screens.
 */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /**
     * A gradient that is clear at one side and the given color at the side that gravity names
     * (Gravity.TOP, BOTTOM, LEFT or RIGHT). Strength 1 fades from clear; 2 fades from half the
     * color's alpha, for a darker shade.
     */
    public static GradientDrawable createGradient(int color, int strength, int gravity) {
        int start = strength >= 2 ? Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color))
                : Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
        GradientDrawable.Orientation orientation;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
            case Gravity.BOTTOM:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            default:
                orientation = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT
                        ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT;
                break;
        }
        return new GradientDrawable(orientation, new int[]{start, color});
    }
}
