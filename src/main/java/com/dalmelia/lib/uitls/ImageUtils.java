package com.dalmelia.lib.uitls;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * 图片处理
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** Scales the bitmap to cover width x height and crops the centre of it. */
    public static Bitmap cropCenter(Bitmap source, int width, int height) {
        return ThumbnailUtils.extractThumbnail(source, width, height);
    }
}
