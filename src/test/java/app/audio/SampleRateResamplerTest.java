package app.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The decoder's resampling step keeps a tone's pitch and length at the new rate. */
public class SampleRateResamplerTest {

    private static int crossings(byte[] pcm) {
        int count = 0;
        for (int i = 1; i < pcm.length / 2; i++) {
            short a = (short) ((pcm[2 * i - 2] & 0xFF) | (pcm[2 * i - 1] << 8));
            short b = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
            if ((a < 0) != (b < 0)) count++;
        }
        return count;
    }

    @Test
    public void toneKeepsItsPitchAndDurationAtTheNewRate() throws Exception {
        byte[] in = AudioStatsTest.tone(440, 12000, 22050, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        new SampleRateResampler(new ByteArrayInputStream(in), out, 22050, 44100, 2, 2, 1,
                Integer.MAX_VALUE, 0.0, 0, true);

        byte[] pcm = out.toByteArray();
        assertEquals(44100 * 2, pcm.length);
        assertEquals(crossings(in), crossings(pcm), 2);
    }
}
