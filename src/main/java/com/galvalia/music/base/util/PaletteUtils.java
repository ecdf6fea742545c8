/*
 * Derives colors from cover bitmaps with the AndroidX Palette library and turns them into UI
 * pieces: translucent vertical gradients and a color blended for the day or night theme. Each pick
 * method tries the palette's swatches in its own fixed order, with the most populous swatch as
 * last resort and the caller's default when the palette is null or has no swatches.
 */
package com.galvalia.music.base.util;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.Collections;
import java.util.Comparator;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import app.resources.ColorRes;

public abstract class PaletteUtils {

    /**
     * Fades from the color at alpha 128 at the top to fully transparent at the bottom; TOP_BOTTOM,
     * set after construction, is the orientation in effect.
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

    /**
     * Same vertical fade as createTopGradient but starting at alpha 64, half as strong.
     */
    public static GradientDrawable createBottomGradient(int primaryColor) {
        int[] adjustedColors = com.dalmelia.lib.uitls.ColorHelper.toRgb(primaryColor);
        int topColor = Color.argb(64, adjustedColors[0], adjustedColors[1], adjustedColors[2]);
        int bottomColor = Color.argb(0, 0, 0, 0);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{topColor, bottomColor});
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return drawable;
    }

    /**
     * Lays the color at alpha 220 over black in night mode, or over white in day mode, also at
     * alpha 220; the result is nearly opaque, its alpha about 220 + 220 × 35 / 255 ≈ 250.
     */
    public static int getThemeAdjustedColor(int primaryColor) {
        Configuration configuration = Framework.getContext().getResources().getConfiguration();
        int blendColor = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? Color.BLACK : 0x00FFFFFF;
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(primaryColor, 220), ColorUtils.setAlphaComponent(blendColor, 220));
    }

    /**
     * Scales the HSV value by 0.8, e.g. a value of 1.0 becomes 0.8; hue and saturation stay.
     */
    private static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }

    /**
     * Orders swatches by pixel count, so Collections.max picks the swatch covering the most
     * pixels.
     */
    private static class PopulationComparator implements Comparator<Palette.Swatch> {

        private static PopulationComparator instance;

        static PopulationComparator getInstance() {
            if (instance == null) {
                instance = new PopulationComparator();
            }
            return instance;
        }

        public int compareByPopulation(Palette.Swatch lhs, Palette.Swatch rhs) {
            return lhs.getPopulation() - rhs.getPopulation();
        }

        @Override
        public int compare(Palette.Swatch lhs, Palette.Swatch rhs) {
            return compareByPopulation(lhs, rhs);
        }
    }

    /**
     * Returns null for a null or recycled bitmap, which the pick methods turn into their default
     * color.
     */
    public static Palette createPalette(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            return Palette.from(bitmap).generate();
        }
        return null;
    }

    /**
     * Prefers the vibrant swatches (normal, light, dark) as they are; the muted ones and the most
     * populous fallback are darkened first, and the default is used only when the palette is null
     * or has no swatches.
     */
    public static int pickDominantColor(Palette palette, int defaultColor) {
        final int result;

        if (palette != null) {
            if (palette.getVibrantSwatch() != null) {
                result = palette.getVibrantSwatch().getRgb();
            } else if (palette.getLightVibrantSwatch() != null) {
                result = palette.getLightVibrantSwatch().getRgb();
            } else if (palette.getDarkVibrantSwatch() != null) {
                result = palette.getDarkVibrantSwatch().getRgb();
            } else if (palette.getMutedSwatch() != null) {
                result = darken(palette.getMutedSwatch().getRgb());
            } else if (palette.getLightMutedSwatch() != null) {
                result = darken(palette.getLightMutedSwatch().getRgb());
            } else if (palette.getDarkMutedSwatch() != null) {
                result = darken(palette.getDarkMutedSwatch().getRgb());
            } else if (!palette.getSwatches().isEmpty()) {
                result = darken(Collections.max(palette.getSwatches(), PopulationComparator.getInstance()).getRgb());
            } else {
                result = defaultColor;
            }
        } else {
            result = defaultColor;
        }

        return result;
    }

    /**
     * A null or recycled bitmap gives 0; a picked color equal to -7819064 is replaced by
     * ColorRes.fallbackColor.
     */
    public static int getBitmapDominantColor(Bitmap bitmap) {
        int color = pickDominantColor(createPalette(bitmap), 0);
        if (color == -7819064) {
            color = Framework.getContext().getColor(ColorRes.fallbackColor);
        }
        return color;
    }

    /**
     * Muted swatch first, then dark vibrant, vibrant, light vibrant, dark muted, light muted and
     * finally the most populous swatch; unlike pickDominantColor nothing is darkened.
     */
    public static int pickSecondaryColor(Palette palette, int defaultColor) {
        final int result;

        if (palette != null) {
            if (palette.getMutedSwatch() != null) {
                result = palette.getMutedSwatch().getRgb();
            } else if (palette.getDarkVibrantSwatch() != null) {
                result = palette.getDarkVibrantSwatch().getRgb();
            } else if (palette.getVibrantSwatch() != null) {
                result = palette.getVibrantSwatch().getRgb();
            } else if (palette.getLightVibrantSwatch() != null) {
                result = palette.getLightVibrantSwatch().getRgb();
            } else if (palette.getDarkMutedSwatch() != null) {
                result = palette.getDarkMutedSwatch().getRgb();
            } else if (palette.getLightMutedSwatch() != null) {
                result = palette.getLightMutedSwatch().getRgb();
            } else if (!palette.getSwatches().isEmpty()) {
                result = Collections.max(palette.getSwatches(), PopulationComparator.getInstance()).getRgb();
            } else {
                result = defaultColor;
            }
        } else {
            result = defaultColor;
        }

        return result;
    }

    /**
     * Default 0 when there is no palette, with no fallback substitution as in
     * getBitmapDominantColor.
     */
    public static int getSecondaryColor(Bitmap bitmap) {
        return pickSecondaryColor(createPalette(bitmap), 0);
    }
}
