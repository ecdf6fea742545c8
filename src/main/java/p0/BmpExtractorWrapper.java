package p0;

import java.io.IOException;

import media.flac.BmpExtractor;
import media.flac.Extractor;
import media.flac.ExtractorInput;
import media.flac.ExtractorInputStream;
import media.flac.ExtractorOutput;

/**
 * Forwards seek, init, sniff and read unchanged to one BmpExtractor built in the constructor;
 * release does not reach it, and read returns whatever the delegate returns.
 */
public final class BmpExtractorWrapper implements Extractor {

    private final BmpExtractor delegate;

    public BmpExtractorWrapper(){
        // BMP files start with the two-byte signature "BM" (0x424D)
        delegate = new BmpExtractor(16973, 2, "image/bmp");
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
    public boolean sniff(ExtractorInputStream input) throws IOException {
        return delegate.sniff(input);
    }

    @Override
    public int read(ExtractorInputStream input, ExtractorInput playerReference) throws IOException {
        return delegate.read(input, playerReference);
    }
}
