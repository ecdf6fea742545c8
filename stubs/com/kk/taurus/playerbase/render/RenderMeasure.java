/*
 * Part of the PlayerBase stand-in (only ever on JCenter): measures a render view for the video
 * size and the aspect ratio.
 */
package com.kk.taurus.playerbase.render;

import android.view.View;

final class RenderMeasure {
    int videoWidth;
    int videoHeight;
    AspectRatio aspectRatio = AspectRatio.AspectRatio_FIT_PARENT;

    /**
     * Returns {width, height} for the view's measure specs.
     */
    int[] measure(int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        if (videoWidth <= 0 || videoHeight <= 0 || width == 0 || height == 0) {
            return new int[]{width, height};
        }
        float ratio;
        switch (aspectRatio) {
            case AspectRatio_16_9:
                ratio = 16f / 9;
                break;
            case AspectRatio_4_3:
                ratio = 4f / 3;
                break;
            case AspectRatio_FILL_PARENT:
            case AspectRatio_MATCH_PARENT:
                return new int[]{width, height};
            case AspectRatio_ORIGIN:
                return new int[]{Math.min(width, videoWidth), Math.min(height, videoHeight)};
            default:
                ratio = videoWidth / (float) videoHeight;
                break;
        }
        if (width / (float) height > ratio) {
            return new int[]{(int) (height * ratio), height};
        }
        return new int[]{width, (int) (width / ratio)};
    }
}
