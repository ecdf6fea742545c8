/*
 * A Media3 extractor that recognises WebP images and passes the whole file on as one sample of
 * type image/webp. sniff checks the RIFF container header by peeking, without consuming input.
 * seek, init and read all delegate to a SingleSampleExtractor, which init sets up before read is
 * called.
 */
package image.webp;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

import java.io.IOException;

public final class WebpExtractor implements Extractor {

  /**
   * A four-byte buffer reused for each header word that sniff peeks.
   */
  private final ParsableByteArray scratch = new ParsableByteArray(4);
  private final SingleSampleExtractor webpReader =
      new SingleSampleExtractor(C.INDEX_UNSET, C.LENGTH_UNSET, "image/webp");

  @Override
  public void seek(long position, long timeUs) {
    webpReader.seek(position, timeUs);
  }

  @Override
  public void init(ExtractorOutput output) {
    webpReader.init(output);
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    // Reset before each peek so that readUnsignedInt starts at the buffer's first byte.
    scratch.reset(/* limit= */ 4);
    input.peekFully(scratch.getData(), 0, 4);
    if (scratch.readUnsignedInt() != 0x52494646 /* RIFF */) {
      return false;
    }
    // Skips the four-byte RIFF size field, which sits between the RIFF tag and the form type.
    input.advancePeekPosition(/* length= */ 4);
    scratch.reset(/* limit= */ 4);
    input.peekFully(scratch.getData(), 0, 4);
    // Only the container tag and the form type are checked; the chunk contents are left to the
    // single-sample reader.
    return scratch.readUnsignedInt() == 0x57454250 /* WEBP */;
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    return webpReader.read(input, seekPosition);
  }

  @Override
  public void release() {}
}
