package media.heif;

import java.io.IOException;

import media.flac.BmpExtractor;
import media.flac.Extractor;
import media.flac.ExtractorInput;
import media.flac.ExtractorInputStream;
import media.flac.ExtractorOutput;
import media.util.ByteReader;

/**
 * Only sniffing happens here. Reading, seeking and output setup all go to a BmpExtractor created
 * with the "image/heif" type.
 */
public final class HeifExtractor implements Extractor {
    private final ByteReader scratchBuffer = new ByteReader(4);
    private final BmpExtractor mp4Reader = new BmpExtractor(-1, -1, "image/heif");

    @Override
    public void release() {
        // Do nothing.
    }

    @Override
    public boolean sniff(ExtractorInputStream input) throws IOException {
        // The first four bytes are skipped, so the two codes are compared at byte offsets 4 and 8.
        input.skip(4);
        // Expects the "ftyp" and "heic" four-character codes.
        return checkFourCc(input, 0x66747970) && checkFourCc(input, 0x68656963);
    }

    @Override
    public int read(ExtractorInputStream input, ExtractorInput output) throws IOException {
        return mp4Reader.read(input, output);
    }

    @Override
    public void seek(long position, long timeUs) {
        mp4Reader.seek(position, timeUs);
    }

    @Override
    public void init(ExtractorOutput output) {
        mp4Reader.init(output);
    }

    /**
     * Each call consumes four more bytes, so the order of the checks in sniff matters.
     */
    private boolean checkFourCc(ExtractorInputStream input, int fourCc) throws IOException {
        scratchBuffer.reset(4);
        input.readFully(scratchBuffer.getData(), 0, 4);
        return scratchBuffer.readInt() == fourCc;
    }
}
