/*
 * Stand-in for AOSP's framesequence library (android.support.rastermill): a native player of
 * animated WebP and GIF with no published artifact. This stand-in shows a sequence's first frame
 * as a still image.
 */
package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class FrameSequenceDrawable extends BitmapDrawable {
    public FrameSequenceDrawable(Bitmap firstFrame) {
        super(null, firstFrame);
    }
}
