package animation;

import android.graphics.Bitmap;
import android.support.rastermill.FrameSequence;
import android.support.rastermill.FrameSequenceDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide decoder of animated images (GIF, animated WebP) into a FrameSequenceDrawable. The frame
 * bitmaps go back to Glide's pool when the resource is recycled.
 */
public class FrameSequenceDecoder implements ResourceDecoder<InputStream, FrameSequenceDrawable> {
    private final BitmapPool bitmapPool;

    public FrameSequenceDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
        byte[] header = new byte[21];
        int read = 0;
        while (read < header.length) {
            int n = source.read(header, read, header.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        if (read >= 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8') {
            return true;
        }
        // RIFF....WEBPVP8X with the animation flag (0x02) set in the extended header.
        return read == header.length && new String(header, 0, 4, "US-ASCII").equals("RIFF")
                && new String(header, 8, 8, "US-ASCII").equals("WEBPVP8X") && (header[20] & 0x02) != 0;
    }

    @Override
    public Resource<FrameSequenceDrawable> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) {
        final FrameSequence sequence = FrameSequence.decodeStream(source);
        if (sequence == null) {
            return null;
        }
        final FrameSequenceDrawable frameDrawable = new FrameSequenceDrawable(sequence,
                new FrameSequenceDrawable.BitmapProvider() {
                    @Override
                    public Bitmap acquireBitmap(int minWidth, int minHeight) {
                        return bitmapPool.getDirty(minWidth, minHeight, Bitmap.Config.ARGB_8888);
                    }

                    @Override
                    public void releaseBitmap(Bitmap bitmap) {
                        bitmapPool.put(bitmap);
                    }
                });
        return new DrawableResource<FrameSequenceDrawable>(frameDrawable) {
            @NonNull
            @Override
            public Class<FrameSequenceDrawable> getResourceClass() {
                return FrameSequenceDrawable.class;
            }

            @Override
            public int getSize() {
                return Util.getBitmapByteSize(sequence.getWidth(), sequence.getHeight(), Bitmap.Config.ARGB_8888);
            }

            @Override
            public void recycle() {
                frameDrawable.stop();
                frameDrawable.destroy();
            }
        };
    }
}
