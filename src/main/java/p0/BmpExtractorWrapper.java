package p0;

import java.io.IOException;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

/**
 * Forwards seek, init, sniff and read unchanged to one SingleSampleExtractor built in the constructor;
 * release does not reach it, and read returns whatever the delegate returns.
 */
public final class BmpExtractorWrapper implements Extractor {

    private final SingleSampleExtractor delegate;

    public BmpExtractorWrapper(){
        // BMP files start with the two-byte signature "BM" (0x424D)
        delegate = new SingleSampleExtractor(16973, 2, "image/bmp");
    }

    @Override
    public void seek(long position, long timeUs) {
        delegate.seek(position, timeUs);
    }

    @Override
    public void release() {
        // Do nothing.
    }


    @Override
    public void init(ExtractorOutput output) {
        delegate.init(output);
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        return delegate.sniff(input);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        return delegate.read(input, seekPosition);
    }
}
