package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.media.MediaFormat;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** A stereo track at an odd rate comes out as mono 44.1 kHz PCM, leaving no temporary files. */
@RunWith(RobolectricTestRunner.class)
public class AudioDecoderTest {

    @After
    public void tearDown() {
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void stereoTrackDecodesToMonoAtASupportedRate() {
        Context context = RuntimeEnvironment.getApplication();
        byte[] mono = AudioStatsTest.tone(440, 12000, 22050, 1);
        byte[] stereo = new byte[mono.length * 2];
        for (int i = 0; i < mono.length / 2; i++) {
            System.arraycopy(mono, 2 * i, stereo, 4 * i, 2);
            System.arraycopy(mono, 2 * i, stereo, 4 * i + 2, 2);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 22050, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/music/song.raw"), format, stereo);
        // The device decoder of raw PCM hands its input on unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));

        AudioDecoder.PcmResult pcm = AudioDecoder.decodeToPcm(context, "/music/song.raw", 0, 0);

        assertNotNull(pcm);
        assertEquals(44100, pcm.sampleRate);
        assertEquals(44100 * 2, pcm.data.length);
        assertEquals(AudioStats.zeroCrossRate(mono, 22050), AudioStats.zeroCrossRate(pcm.data, 44100), 0.05);
        assertEquals(0, context.getCacheDir().list().length);
    }
}
