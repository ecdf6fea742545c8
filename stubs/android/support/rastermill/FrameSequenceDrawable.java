/*
 * Stand-in for AOSP's framesequence library (android.support.rastermill): a native player of
 * animated WebP and GIF with no published artifact. This stand-in shows a sequence's first frame
 * as a still image, and hands it to the provider's release when destroyed.
 */
package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class FrameSequenceDrawable extends BitmapDrawable {
    public interface BitmapProvider {
        Bitmap acquireBitmap(int minWidth, int minHeight);

        void releaseBitmap(Bitmap bitmap);
    }

    private final BitmapProvider provider;

    public FrameSequenceDrawable(FrameSequence sequence, BitmapProvider provider) {
        super(null, sequence.firstFrame);
        this.provider = provider;
    }

    public void stop() {
    }

    public void destroy() {
        provider.releaseBitmap(getBitmap());
    }
}
