package media.heif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import avif.AvifExtractor;

@RunWith(RobolectricTestRunner.class)
public class HeifExtractorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An ftyp box of the given brand, then some image bytes. */
    private static byte[] imageFile(String brand) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 0, 24}, 0, 4);
        out.writeBytes("ftyp".getBytes());
        out.writeBytes(brand.getBytes());
        out.writeBytes(new byte[]{0, 0, 0, 0});
        out.writeBytes("mif1".getBytes());
        out.writeBytes(brand.getBytes());
        for (int i = 0; i < 1000; i++) {
            out.write(i);
        }
        return out.toByteArray();
    }

    private ExtractorInput open(byte[] data) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), data);
        FileDataSource source = new FileDataSource();
        long length = source.open(new DataSpec(Uri.fromFile(file)));
        return new DefaultExtractorInput(source, 0, length);
    }

    @Test
    public void heifFileIsSniffedWithoutReadingAndExtractedAsOneImage() throws IOException {
        byte[] data = imageFile("heic");
        ExtractorInput input = open(data);
        HeifExtractor extractor = new HeifExtractor();

        assertTrue(extractor.sniff(input));
        assertEquals(0, input.getPosition());
        input.resetPeekPosition();

        CapturingOutput output = new CapturingOutput();
        extractor.init(output);
        PositionHolder position = new PositionHolder();
        while (extractor.read(input, position) != Extractor.RESULT_END_OF_INPUT) {
            // reads the whole file as one sample
        }
        assertEquals("image/heif", output.format.sampleMimeType);
        assertArrayEquals(data, output.sample.toByteArray());
        assertEquals(1, output.samples);
    }

    @Test
    public void eachExtractorTakesOnlyItsOwnBrand() throws IOException {
        assertFalse(new HeifExtractor().sniff(open(imageFile("avif"))));
        assertTrue(new AvifExtractor().sniff(open(imageFile("avif"))));
        assertFalse(new AvifExtractor().sniff(open(imageFile("heic"))));
    }

    private static final class CapturingOutput implements ExtractorOutput, TrackOutput {
        Format format;
        final ByteArrayOutputStream sample = new ByteArrayOutputStream();
        int samples;

        @Override
        public TrackOutput track(int id, int type) {
            assertEquals(C.TRACK_TYPE_IMAGE, type);
            return this;
        }

        @Override
        public void endTracks() {
        }

        @Override
        public void seekMap(SeekMap seekMap) {
        }

        @Override
        public void format(Format format) {
            this.format = format;
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int part) throws IOException {
            byte[] buffer = new byte[length];
            int read = input.read(buffer, 0, length);
            if (read == C.RESULT_END_OF_INPUT) {
                return read;
            }
            sample.write(buffer, 0, read);
            return read;
        }

        @Override
        public void sampleData(ParsableByteArray data, int length, int part) {
            byte[] buffer = new byte[length];
            data.readBytes(buffer, 0, length);
            sample.write(buffer, 0, length);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            samples++;
        }
    }
}
