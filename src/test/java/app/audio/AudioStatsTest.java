package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Window scoring: loud, bright audio ranks above quiet, dull audio. */
public class AudioStatsTest {

    static byte[] tone(double hz, double amplitude, int rate, double seconds) {
        byte[] pcm = new byte[(int) (rate * seconds) * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / rate));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private static double score(byte[] pcm, int rate) {
        return AudioStats.mixScore(AudioStats.rmsDb(pcm), AudioStats.zeroCrossRate(pcm, rate));
    }

    @Test
    public void loudBrightWindowScoresAboveQuietDullOne() {
        byte[] music = tone(1000, 16000, 44100, 2);
        byte[] hum = tone(60, 300, 44100, 2);

        assertEquals(1.0, AudioStats.zeroCrossRate(music, 44100), 1e-9);
        assertEquals(0.0, AudioStats.zeroCrossRate(hum, 44100), 1e-9);
        assertTrue(score(music, 44100) > 0.9);
        assertTrue(score(hum, 44100) < 0.3);
    }

    @Test
    public void silenceAndEmptyInputClampToTheFloor() {
        assertEquals(-120.0, AudioStats.rmsDb(new byte[4410]), 1e-9);
        assertEquals(-120.0, AudioStats.rmsDb(new byte[1]), 1e-9);
        assertEquals(0.0, AudioStats.zeroCrossRate(new byte[10], 44100), 1e-9);
        assertEquals(0.0, AudioStats.mixScore(-120.0, -1.0), 1e-9);
        assertEquals(1.0, AudioStats.mixScore(3.0, 2.0), 1e-9);
    }
}
