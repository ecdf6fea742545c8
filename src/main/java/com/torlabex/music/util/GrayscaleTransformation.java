/*
 * A Glide bitmap transformation that redraws the source with its colour saturation set to zero,
 * which gives a grayscale image. equals treats all instances as equal, and updateDiskCacheKey
 * feeds the same fixed bytes each time, so Glide can share cached results between instances.
 */
package com.torlabex.music.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import encoding.Charsets;

public class GrayscaleTransformation extends BitmapTransformation {

    private static final byte[] ID_BYTES = "com.example.GrayscaleTransformation".getBytes(Charsets.CHARSET);

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only the constant ID goes into the key, so every instance produces the same disk cache
        // key, which matches equals.
        messageDigest.update(ID_BYTES);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // The output takes the source bitmap's size and ignores outWidth and outHeight. A pooled
        // bitmap of that size is reused when the pool has one.
        Bitmap result = pool.get(width, height, config);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0); // Set saturation to 0 for grayscale
        ColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        // The filter is applied while drawing at the origin, so the result is the full source
        // image, desaturated, in ARGB_8888.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        return 310520479;
    }
}
