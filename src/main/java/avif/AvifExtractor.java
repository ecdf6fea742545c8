/*
 * Recognizes AVIF image files and hands all reading to SingleSampleExtractor, which outputs the
 * whole file as one image/avif sample. sniff checks the header. init, seek and read pass straight
 * to the inner extractor.
 */
package avif;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

import java.io.IOException;

public final class AvifExtractor implements Extractor {
    private final ParsableByteArray ftypBuffer = new ParsableByteArray(4);
    private final SingleSampleExtractor imageExtractor = new SingleSampleExtractor(C.INDEX_UNSET, C.LENGTH_UNSET, "image/avif");

    private boolean checkBrand(ExtractorInput input, int brand) throws IOException {
        // Each call peeks 4 bytes past the current peek position, so two calls in a row compare
        // two consecutive 4-byte words.
        this.ftypBuffer.reset(4);
        input.peekFully(this.ftypBuffer.getData(), 0, 4);
        return this.ftypBuffer.readInt() == brand;
    }

    @Override
    public void seek(long position, long timeUs) {
        this.imageExtractor.seek(position, timeUs);
    }

    @Override
    public void init(ExtractorOutput output) {
        this.imageExtractor.init(output);
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // Skip the box size, then expect the 'ftyp' box type followed by the 'avif' brand.
        input.advancePeekPosition(4);
        return checkBrand(input, 1718909296) && checkBrand(input, 1635150182);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        return this.imageExtractor.read(input, seekPosition);
    }

    /**
     * Left empty; nothing is released here, not even the inner extractor.
     */
    @Override
    public void release() {
    }
}
