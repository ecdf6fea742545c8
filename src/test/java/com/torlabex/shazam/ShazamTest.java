package com.torlabex.shazam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import com.sytavio.shazamkit.AudioSampleRateInHz;
import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.ShazamMatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import matchserver.LocalMatchServer;

/**
 * The kit through the app's wrapper, against the local match service: a clip, the microphone, an
 * unknown song and a refused token.
 */
@RunWith(RobolectricTestRunner.class)
public class ShazamTest {
    private LocalMatchServer server;
    private String token;

    /** Two-note chords that change every 250 ms, the same for one seed at any sample rate. */
    public static byte[] song(long seed, int rate, double fromSeconds, double toSeconds) {
        int from = (int) (fromSeconds * rate);
        int to = (int) (toSeconds * rate);
        byte[] pcm = new byte[(to - from) * 2];
        for (int i = from; i < to; i++) {
            Random notes = new Random((seed << 32) ^ (i / (rate / 4)) * 0x9E3779B97F4A7C15L);
            double low = 220 * Math.pow(2, notes.nextInt(24) / 12.0);
            double high = 220 * Math.pow(2, (24 + notes.nextInt(22)) / 12.0);
            double t = (double) i / rate;
            short s = (short) (6000 * Math.sin(2 * Math.PI * low * t) + 4000 * Math.sin(2 * Math.PI * high * t));
            pcm[2 * (i - from)] = (byte) s;
            pcm[2 * (i - from) + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /**
     * A match service that knows "Tide" by Ona, song(1, 16000, 0, seconds), with its store ids,
     * ISRC and artwork; the kit's address is set to it.
     */
    public static LocalMatchServer tideServer(double seconds) throws IOException {
        LocalMatchServer server = new LocalMatchServer(0);
        System.setProperty("shazamkit.base_url", server.baseUrl());
        LocalMatchServer.Track track = new LocalMatchServer.Track();
        track.shazamId = "1001";
        track.appleMusicId = "2002";
        track.title = "Tide";
        track.artist = "Ona";
        track.isrc = "USAB12300001";
        track.artworkUrl = "http://localhost/art/{w}x{h}.{f}";
        server.addTrack(track, song(1, 16000, 0, seconds), 16000);
        return server;
    }

    /** The media stack decodes the file at path to the 16 kHz mono samples of song. */
    public static void decodes(String path, byte[] song) {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 16000, 1), song);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    @Before
    public void setUp() throws Exception {
        server = tideServer(20);
        token = server.issueToken();
    }

    @After
    public void tearDown() {
        Shazam.INSTANCE.cancel();
        ShadowAudioRecord.clearSource();
        System.clearProperty("shazamkit.base_url");
        server.close();
    }

    private static MatchResult await(AtomicReference<MatchResult> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    private MatchResult recognize(byte[] clip, String token, AudioSampleRateInHz rate) throws InterruptedException {
        AtomicReference<MatchResult> result = new AtomicReference<>();
        Shazam.INSTANCE.recognizeFromBytes(clip, token, rate, r -> {
            result.set(r);
            return Unit.INSTANCE;
        });
        return await(result);
    }

    @Test
    public void clipFromFileMatchesTheCatalogueTrack() throws Exception {
        MatchResult result = recognize(song(1, 44100, 5, 13), token, AudioSampleRateInHz.SAMPLE_RATE_44100);

        assertTrue(String.valueOf(result), result instanceof MatchResult.ShazamMatched);
        ShazamMatch match = ((MatchResult.ShazamMatched) result).getMatches().get(0);
        assertEquals("Tide", match.getTitle());
        assertEquals("1001", match.getShazamID());
        assertEquals("2002", match.getAppleMusicID());
        assertEquals("USAB12300001", match.getIsrc());
        assertEquals("http://localhost/art/800x800.jpg", String.valueOf(match.getArtworkURL()));
        assertEquals(5000, match.getMatchOffset(), 100);
    }

    @Test
    public void unknownSongIsNoMatchAndRefusalsAreErrors() throws Exception {
        assertTrue(recognize(song(2, 16000, 5, 13), token, AudioSampleRateInHz.SAMPLE_RATE_16000)
                instanceof MatchResult.ShazamNoMatch);

        MatchResult refused = recognize(song(1, 16000, 5, 13), "expired", AudioSampleRateInHz.SAMPLE_RATE_16000);
        assertTrue(String.valueOf(refused), refused instanceof MatchResult.ShazamError);
        assertEquals("UNAUTHORIZED", ((MatchResult.ShazamError) refused).getException().getMessage());

        MatchResult tooShort = recognize(song(1, 16000, 5, 5.5), token, AudioSampleRateInHz.SAMPLE_RATE_16000);
        assertTrue(String.valueOf(tooShort), tooShort instanceof MatchResult.ShazamError);
        assertEquals("INVALID_SIGNATURE_DURATION", ((MatchResult.ShazamError) tooShort).getException().getMessage());
    }

    /** The microphone hears the audio at the pace it is played. */
    public static void microphoneHears(byte[] playing) {
        int[] position = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                int n = Math.min(sizeInBytes, playing.length - position[0]);
                System.arraycopy(playing, position[0], audioData, offsetInBytes, n);
                position[0] += n;
                try {
                    Thread.sleep(sizeInBytes / 96);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return n;
            }
        });
    }

    private MatchResult listen() throws InterruptedException {
        AtomicReference<MatchResult> result = new AtomicReference<>();
        Shazam.INSTANCE.recognizeFromMicrophone(token, r -> {
            result.set(r);
            return Unit.INSTANCE;
        });
        return await(result);
    }

    @Test
    public void microphoneStreamMatchesTheCatalogueTrack() throws Exception {
        microphoneHears(song(1, 48000, 2, 20));

        MatchResult heard = listen();

        assertTrue(String.valueOf(heard), heard instanceof MatchResult.ShazamMatched);
        assertEquals("Tide", ((MatchResult.ShazamMatched) heard).getMatches().get(0).getTitle());
    }

    @Test
    public void unknownSongOnTheMicrophoneIsRetriedLongerThenNoMatch() throws Exception {
        microphoneHears(song(3, 48000, 0, 20));
        long start = System.currentTimeMillis();

        MatchResult heard = listen();

        assertTrue(String.valueOf(heard), heard instanceof MatchResult.ShazamNoMatch);
        assertTrue(((MatchResult.ShazamNoMatch) heard).getSignature().getDurationInMs() > 9_000);
        assertTrue(System.currentTimeMillis() - start >= 12_000);
    }
}
