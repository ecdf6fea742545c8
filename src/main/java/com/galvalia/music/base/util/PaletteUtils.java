package com.galvalia.music.base.util;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.Collections;
import java.util.Comparator;

import W0.b_2;
import app.resources.ColorRes;

public abstract class PaletteUtils {

    /**
     * Runs top to bottom from the colour at alpha 128 (about half) to fully transparent.
     * setOrientation overrides the constructor's LEFT_RIGHT.
     */
    public static GradientDrawable createTopGradient(int primaryColor) {
        int[] adjustedColors = com.dalmelia.lib.uitls.ColorHelper.toRgb(primaryColor);
        int topColor = Color.argb(128, adjustedColors[0], adjustedColors[1], adjustedColors[2]);
        int bottomColor = Color.argb(0, 0, 0, 0);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{topColor, bottomColor});
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return drawable;
    }

    public static GradientDrawable createBottomGradient(int primaryColor) {
        int[] adjustedColors = com.dalmelia.lib.uitls.ColorHelper.toRgb(primaryColor);
        // Same as the top gradient but starting at alpha 64, about a quarter.
        int topColor = Color.argb(64, adjustedColors[0], adjustedColors[1], adjustedColors[2]);
        int bottomColor = Color.argb(0, 0, 0, 0);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{topColor, bottomColor});
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return drawable;
    }

    public static int getThemeAdjustedColor(int primaryColor) {
        Configuration configuration = Framework.getContext().getResources().getConfiguration();
        // Night mode blends with black. Otherwise it blends with white at zero alpha.
        int blendColor = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? Color.BLACK : 0x00FFFFFF;
        return t.a_2.k(t.a_2.p(primaryColor, 220), t.a_2.p(blendColor, 220));
    }

    private static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales HSV value by 0.8, e.g. 1.0 becomes 0.8.
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    private static class PopulationComparator implements Comparator<b_2.d_2> {

        private static PopulationComparator instance;

        static PopulationComparator getInstance() {
            if (instance == null) {
                instance = new PopulationComparator();
            }
            return instance;
        }

        public int compareByPopulation(b_2.d_2 lhs, b_2.d_2 rhs) {
            return lhs.d() - rhs.d();
        }

        @Override
        public int compare(b_2.d_2 lhs, b_2.d_2 rhs) {
            return compareByPopulation(lhs, rhs);
        }
    }

    public static b_2 createPalette(Bitmap bitmap) {
        // Null or recycled bitmaps give no palette, so the pickers return their default.
        if (bitmap != null && !bitmap.isRecycled()) {
            return b_2.b(bitmap).a();
        }
        return null;
    }

    /**
     * Tries candidates in a fixed order. The later fallbacks are darkened. Returns the default
     * when the palette is null or empty.
     */
    public static int pickDominantColor(b_2 palette, int defaultColor) {
        final int result;

        if (palette != null) {
            if (palette.g() != null) {
                result = palette.g().e();
            } else if (palette.f() != null) {
                result = palette.f().e();
            } else if (palette.k() != null) {
                result = palette.k().e();
            } else if (palette.n() != null) {
                result = darken(palette.n().e());
            } else if (palette.h() != null) {
                result = darken(palette.h().e());
            } else if (palette.i() != null) {
                result = darken(palette.i().e());
            } else if (!palette.m().isEmpty()) {
                result = darken(((b_2.d_2) Collections.max(palette.m(), PopulationComparator.getInstance())).e());
            } else {
                result = defaultColor;
            }
        } else {
            result = defaultColor;
        }

        return result;
    }

    public static int getBitmapDominantColor(Bitmap bitmap) {
        int color = pickDominantColor(createPalette(bitmap), 0);
        // This one exact result is replaced by the fallback colour resource.
        if (color == -7819064) {
            color = Framework.getContext().getColor(ColorRes.fallbackColor);
        }
        return color;
    }

    /**
     * Uses a different candidate order from pickDominantColor, and nothing is darkened.
     */
    public static int pickSecondaryColor(b_2 palette, int defaultColor) {
        final int result;

        if (palette != null) {
            if (palette.n() != null) {
                result = palette.n().e();
            } else if (palette.k() != null) {
                result = palette.k().e();
            } else if (palette.g() != null) {
                result = palette.g().e();
            } else if (palette.f() != null) {
                result = palette.f().e();
            } else if (palette.i() != null) {
                result = palette.i().e();
            } else if (palette.h() != null) {
                result = palette.h().e();
            } else if (!palette.m().isEmpty()) {
                result = ((b_2.d_2) Collections.max(palette.m(), PopulationComparator.getInstance())).e();
            } else {
                result = defaultColor;
            }
        } else {
            result = defaultColor;
        }

        return result;
    }

    public static int getSecondaryColor(Bitmap bitmap) {
        return pickSecondaryColor(createPalette(bitmap), 0);
    }
}
