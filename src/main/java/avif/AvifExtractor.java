package avif;

import bytes.ParsableByteArray;

import java.io.IOException;

import media.flac.BmpExtractor;
import media.flac.Extractor;
import media.flac.ExtractorInput;
import media.flac.ExtractorInputStream;
import media.flac.ExtractorOutput;

/**
 * Only the header check is done here. Reading, seeking and output all go to the image extractor
 * built for "image/avif".
 */
public final class AvifExtractor implements Extractor {
    private final ParsableByteArray ftypBuffer = new ParsableByteArray(4);
    private final BmpExtractor trackTrimmer = new BmpExtractor(-1, -1, "image/avif");

    /**
     * reset(4) rewinds the buffer so readInt reads the four bytes just peeked, not an earlier
     * position.
     */
    private boolean checkBrand(ExtractorInputStream input, int brand) throws IOException {
        this.ftypBuffer.reset(4);
        input.peekFully(this.ftypBuffer.getData(), 0, 4);
        return this.ftypBuffer.readInt() == brand;
    }

    @Override // media.flac.Extractor
    public void seek(long position, long timeUs) {
        this.trackTrimmer.seek(position, timeUs);
    }

    @Override // media.flac.Extractor
    public void init(ExtractorOutput output) {
        this.trackTrimmer.init(output);
    }

    @Override // media.flac.Extractor
    public boolean sniff(ExtractorInputStream input) throws IOException {
        // Skip the box size, then expect the 'ftyp' box type followed by the 'avif' brand.
        input.advancePeekPosition(4);
        return checkBrand(input, 1718909296) && checkBrand(input, 1635150182);
    }

    @Override // media.flac.Extractor
    public int read(ExtractorInputStream input, ExtractorInput seekPosition) throws IOException {
        return this.trackTrimmer.read(input, seekPosition);
    }

    @Override // media.flac.Extractor
    public void release() {
    }
}
