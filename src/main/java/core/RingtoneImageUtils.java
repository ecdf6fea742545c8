package core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.palette.graphics.Palette;

public class RingtoneImageUtils {
    public static int getDominantColor(Bitmap bitmap) {
        return Palette.from(bitmap).generate().getDominantColor(Color.DKGRAY);
    }

    /** A top-to-bottom gradient from the colour to a darker shade of it. */
    public static Drawable createBackground(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.5f;
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{color, Color.HSVToColor(hsv)});
    }
}
