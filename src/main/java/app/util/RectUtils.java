/*
 * Geometry helper that fits a square to a rectangle's size.
 */
package app.util;

import android.graphics.Rect;

abstract public class RectUtils {

    /**
     * Gives the centred square whose side is the shorter edge, measured from 0,0 whatever the
     * rect's own left and top. Example: 200 by 100 gives left 50, top 0, right 150, bottom 100.
     */
    public static Rect makeSquare(Rect rect) {
        int left, top, right, bottom;
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        int centerX = width / 2;
        int centerY = height / 2;

        if (width > height) {
            left = centerX - centerY;
            top = 0;
            right = centerX + centerY;
            bottom = centerY * 2;
        } else {
            left = 0;
            top = centerY - centerX;
            right = centerX * 2;
            bottom = centerY + centerX;
        }

        return new Rect(left, top, right, bottom);
    }
}
