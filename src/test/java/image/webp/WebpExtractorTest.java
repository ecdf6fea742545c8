package image.webp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.datasource.ByteArrayDataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.ExtractorInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebpExtractorTest {

  private static ExtractorInput input(String header) throws Exception {
    byte[] data = header.getBytes(StandardCharsets.ISO_8859_1);
    ByteArrayDataSource source = new ByteArrayDataSource(data);
    source.open(new DataSpec(android.net.Uri.EMPTY));
    return new DefaultExtractorInput(source, 0, C.LENGTH_UNSET);
  }

  @Test
  public void sniffsRiffWebpAndRejectsOtherRiff() throws Exception {
    assertTrue(new WebpExtractor().sniff(input("RIFF\u0010\0\0\0WEBPVP8 ")));
    assertFalse(new WebpExtractor().sniff(input("RIFF\u0010\0\0\0WAVEfmt ")));
  }
}
