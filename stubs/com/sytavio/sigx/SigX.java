// Stand-in for the native signature core libsigx (not served): a small pure-Java audio
// fingerprinter. It cuts 16-bit mono PCM into 100 ms Hann frames every 50 ms, measures 48
// semitone bands (220-3520 Hz) per frame with the Goertzel filter, keeps the strongest local peaks
// and pairs peaks of nearby frames into landmark hashes. The signature is those landmarks with the
// frame they start on, so the same audio gives the same landmarks wherever it is cut.
package com.sytavio.sigx;

import com.sytavio.sig.SampleRate;
import com.sytavio.sig.SigOptions;
import com.sytavio.sig.SigType;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SigX implements Closeable {
    public static final String[] libToLoad = {"c++_shared", "sigx"};
    public static final int MAGIC = 0x53494758;
    static final int BANDS = 48;
    static final int PEAKS_PER_FRAME = 3;
    static final int FAN_OUT_FRAMES = 4;
    /** Peaks quieter than this amplitude (of 32768) are taken as silence. */
    static final double MIN_AMPLITUDE = 64.0;

    private final int sampleRate;
    private final int hop;
    private final int frameLength;
    private final double[] coefficients = new double[BANDS];
    private final double[] hann;
    private float[] pending = new float[0];
    private int pendingLength;
    private long sampleCount;
    private final List<int[]> framePeaks = new ArrayList<>();

    public static boolean isLoaded() {
        // Pure Java: there is no native library to load.
        return true;
    }

    public SigX(SigType type, SampleRate rate, SigOptions options) {
        sampleRate = rate.hz;
        hop = sampleRate / 20;
        frameLength = hop * 2;
        for (int b = 0; b < BANDS; b++) {
            double hz = 220.0 * Math.pow(2.0, b / 12.0);
            coefficients[b] = 2.0 * Math.cos(2.0 * Math.PI * hz / sampleRate);
        }
        hann = new double[frameLength];
        for (int i = 0; i < frameLength; i++) {
            hann[i] = 0.5 - 0.5 * Math.cos(2.0 * Math.PI * i / (frameLength - 1));
        }
    }

    /** Takes nSamples 16-bit little-endian mono samples from the start of pcm. */
    public synchronized void flow(byte[] pcm, int nSamples) {
        int n = Math.min(nSamples, pcm.length / 2);
        if (pendingLength + n > pending.length) {
            float[] grown = new float[Math.max(pendingLength + n, pending.length * 2)];
            System.arraycopy(pending, 0, grown, 0, pendingLength);
            pending = grown;
        }
        for (int i = 0; i < n; i++) {
            pending[pendingLength++] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
        }
        sampleCount += n;
        int start = 0;
        while (pendingLength - start >= frameLength) {
            framePeaks.add(peaksOf(start));
            start += hop;
        }
        System.arraycopy(pending, start, pending, 0, pendingLength - start);
        pendingLength -= start;
    }

    private int[] peaksOf(int start) {
        double[] amplitude = new double[BANDS];
        for (int b = 0; b < BANDS; b++) {
            double s1 = 0, s2 = 0, c = coefficients[b];
            for (int i = 0; i < frameLength; i++) {
                double s = pending[start + i] * hann[i] + c * s1 - s2;
                s2 = s1;
                s1 = s;
            }
            double power = s1 * s1 + s2 * s2 - c * s1 * s2;
            // A full-scale sine in the band gives about its amplitude (the Hann window halves it).
            amplitude[b] = Math.sqrt(Math.max(0, power)) * 4.0 / frameLength;
        }
        int[] best = new int[PEAKS_PER_FRAME];
        int found = 0;
        boolean[] taken = new boolean[BANDS];
        while (found < PEAKS_PER_FRAME) {
            int top = -1;
            for (int b = 0; b < BANDS; b++) {
                boolean localMax = (b == 0 || amplitude[b] >= amplitude[b - 1])
                        && (b == BANDS - 1 || amplitude[b] >= amplitude[b + 1]);
                if (!taken[b] && localMax && amplitude[b] >= MIN_AMPLITUDE && (top < 0 || amplitude[b] > amplitude[top])) {
                    top = b;
                }
            }
            if (top < 0) {
                break;
            }
            taken[top] = true;
            best[found++] = top;
        }
        int[] peaks = new int[found];
        System.arraycopy(best, 0, peaks, 0, found);
        return peaks;
    }

    /**
     * MAGIC, sample rate, sample count, landmark count, then (frame, hash) per landmark; all
     * big-endian ints.
     */
    public synchronized byte[] getSignature() {
        List<int[]> landmarks = new ArrayList<>();
        for (int t = 0; t < framePeaks.size(); t++) {
            for (int f1 : framePeaks.get(t)) {
                for (int dt = 1; dt <= FAN_OUT_FRAMES && t + dt < framePeaks.size(); dt++) {
                    for (int f2 : framePeaks.get(t + dt)) {
                        landmarks.add(new int[]{t, (f1 << 10) | (f2 << 3) | dt});
                    }
                }
            }
        }
        ByteBuffer out = ByteBuffer.allocate(16 + landmarks.size() * 8);
        out.putInt(MAGIC).putInt(sampleRate).putInt((int) sampleCount).putInt(landmarks.size());
        for (int[] landmark : landmarks) {
            out.putInt(landmark[0]).putInt(landmark[1]);
        }
        return out.array();
    }

    public synchronized float getSampleSeconds() {
        return sampleCount / (float) sampleRate;
    }

    public synchronized void reset() {
        pendingLength = 0;
        sampleCount = 0;
        framePeaks.clear();
    }

    @Override
    public void close() {
        reset();
    }

    /** Frame length in seconds of the landmark times in a signature: the 50 ms hop. */
    public static final double FRAME_SECONDS = 0.05;

    /**
     * Reads a signature back: {sampleRate, sampleCount} then the landmarks as (frame, hash) pairs.
     * Throws IllegalArgumentException on bytes that are not a signature.
     */
    public static int[] readSignature(byte[] signature) {
        ByteBuffer in = ByteBuffer.wrap(signature);
        if (signature.length < 16 || in.getInt() != MAGIC) {
            throw new IllegalArgumentException("Not a signature");
        }
        int rate = in.getInt();
        int samples = in.getInt();
        int count = in.getInt();
        if (count < 0 || in.remaining() != count * 8) {
            throw new IllegalArgumentException("Truncated signature");
        }
        int[] values = new int[2 + count * 2];
        values[0] = rate;
        values[1] = samples;
        for (int i = 2; i < values.length; i++) {
            values[i] = in.getInt();
        }
        return values;
    }
}
