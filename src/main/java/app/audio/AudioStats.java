/*
 * Measures loudness and zero crossings of 16-bit little-endian PCM and blends them into a 0..1
 * score. rmsDb gives a level clamped to [-120, 0] dB relative to full scale. zeroCrossRate gives
 * the fraction of 50 ms windows whose crossing rate falls in a band. mixScore maps -60..-6 dB onto
 * 0..1 and weights it 0.7 against 0.3 for the clamped window fraction.
 */
package app.audio;

public abstract class AudioStats {

    public static double mixScore(double db, double zcr) {
        // For example, db -33 with zcr 0.5 gives bass01 = 27/54 = 0.5 and a score of 0.35 + 0.15 =
        // 0.5.
        double bass01 = (db + 60.0) / 54.0;
        if (bass01 < 0) {
            bass01 = 0;
        }
        if (bass01 > 1) {
            bass01 = 1;
        }

        double treb01 = zcr;
        if (treb01 < 0) {
            treb01 = 0;
        }
        if (treb01 > 1) {
            treb01 = 1;
        }

        return 0.7 * bass01 + 0.3 * treb01;
    }


    public static double rmsDb(byte[] pcm) {
        int n = pcm.length / 2;
        // Squares are summed in a long, and an odd trailing byte is ignored.
        long sumSq = 0;
        for (int i = 0; i < n; i++) {
            int idx = i * 2;
            int lo = pcm[idx] & 0xFF;
            int hi = pcm[idx + 1];
            int s = (int) (short) ((hi << 8) | lo);
            sumSq += (long) s * (long) s;
        }
        if (n == 0) return -120.0;
        double rms = Math.sqrt((double) sumSq / (double) n);
        // The 1e-12 term keeps log10 finite for silence, which then clamps to -120.
        double db = 20.0 * Math.log10(rms / 32768.0 + 1e-12);
        if (db < -120.0) db = -120.0;
        if (db > 0.0) db = 0.0;
        return db;
    }

    // 过零率粗谱（约 50ms 窗）
    public static double zeroCrossRate(byte[] pcm, int sampleRate) {
        // At 44100 Hz a window is 2205 samples, and very low rates still get at least one sample.
        int win = Math.max(1, (int) (sampleRate * 0.05)); // 50ms
        int nSamps = pcm.length / 2;
        if (nSamps < win) return 0.0;
        // Input shorter than one window returns 0, and samples after the last whole window are
        // ignored.
        int nWin = nSamps / win;
        int cntStrongWin = 0;
        for (int w = 0; w < nWin; w++) {
            int startS = w * win;
            int endS = Math.min(nSamps, startS + win);
            int prev = readSample(pcm, startS);
            int cross = 0;
            for (int i = startS + 1; i < endS; i++) {
                int cur = readSample(pcm, i);
                if ((prev >= 0 && cur < 0) || (prev < 0 && cur >= 0)) cross++;
                prev = cur;
            }
            // For example, 50 crossings in a window count as 1000 per second, which is inside the
            // band.
            double zcr = cross / 0.05; // 次/秒
            // 经验：500~3000 Hz 算“高频”
            if (zcr >= 500 && zcr <= 3000) cntStrongWin++;
        }
        return (nWin > 0) ? (cntStrongWin / (double) nWin) : 0.0;
    }

    private static int readSample(byte[] pcm, int sampleIndex) {
        int idx = sampleIndex * 2;
        int lo = pcm[idx] & 0xFF;
        int hi = pcm[idx + 1];
        return (int) (short) ((hi << 8) | lo);
    }

}
