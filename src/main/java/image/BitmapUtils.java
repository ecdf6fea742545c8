package image;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Scales the bitmap so that its longer side is size pixels, keeping its aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0 || size <= 0) {
            return bitmap;
        }
        float scale = (float) size / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
