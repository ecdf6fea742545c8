/*
 * Stand-in for AOSP's framesequence library (android.support.rastermill): the decoded sequence.
 * This stand-in keeps the first frame only.
 */
package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class FrameSequence {
    final Bitmap firstFrame;

    private FrameSequence(Bitmap firstFrame) {
        this.firstFrame = firstFrame;
    }

    public static FrameSequence decodeStream(InputStream stream) {
        Bitmap frame = BitmapFactory.decodeStream(stream);
        return frame == null ? null : new FrameSequence(frame);
    }

    public int getWidth() {
        return firstFrame.getWidth();
    }

    public int getHeight() {
        return firstFrame.getHeight();
    }
}
