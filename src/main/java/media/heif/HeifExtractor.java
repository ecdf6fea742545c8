package media.heif;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

import java.io.IOException;

/**
 * Only sniffing happens here. Reading, seeking and output setup all go to a SingleSampleExtractor created
 * with the "image/heif" type.
 */
public final class HeifExtractor implements Extractor {
    private final ParsableByteArray scratchBuffer = new ParsableByteArray(4);
    private final SingleSampleExtractor imageExtractor = new SingleSampleExtractor(C.INDEX_UNSET, C.LENGTH_UNSET, "image/heif");

    @Override
    public void release() {
        // Do nothing.
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // The first four bytes are skipped, so the two codes are compared at byte offsets 4 and 8.
        input.advancePeekPosition(4);
        // Expects the "ftyp" and "heic" four-character codes.
        return checkFourCc(input, 0x66747970) && checkFourCc(input, 0x68656963);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        return imageExtractor.read(input, seekPosition);
    }

    @Override
    public void seek(long position, long timeUs) {
        imageExtractor.seek(position, timeUs);
    }

    @Override
    public void init(ExtractorOutput output) {
        imageExtractor.init(output);
    }

    /**
     * Each call peeks at the next four bytes, so the order of the checks in sniff matters.
     */
    private boolean checkFourCc(ExtractorInput input, int fourCc) throws IOException {
        scratchBuffer.reset(4);
        input.peekFully(scratchBuffer.getData(), 0, 4);
        return scratchBuffer.readInt() == fourCc;
    }
}
