package app.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 采样率转换：Kaiser 窗 sinc 插值（窗函数用 PolyApproximator 的 Bessel I0）。
 * The whole conversion runs in the constructor: interleaved little-endian PCM of bps bytes per
 * sample is read from in (up to length bytes), converted from sfrq to dfrq Hz and written to out as
 * dbps-byte samples. att lowers the output level in dB. With twopass the output is scaled down when
 * it would clip; dither is not applied. Only 16-bit samples are handled.
 */
public class SampleRateResampler {
    /** Stop-band attenuation of the low-pass filter, in dB. */
    private static final double STOPBAND_DB = 96.0;
    /** Filter half-width in samples of the lower of the two rates. */
    private static final int HALF_TAPS = 16;

    public SampleRateResampler(InputStream in, OutputStream out, int sfrq, int dfrq, int bps, int dbps,
                               int nch, long length, double att, int dither, boolean twopass) throws IOException {
        if (bps != 2 || dbps != 2) {
            throw new IllegalArgumentException("Only 16-bit PCM is supported");
        }
        byte[] raw = readAll(in, length);
        int frames = raw.length / (2 * nch);
        int outFrames = (int) ((long) frames * dfrq / sfrq);
        double gain = Math.pow(10.0, -att / 20.0);
        double ratio = (double) dfrq / sfrq;
        // The cut-off sits at half the lower rate, as a fraction of the input rate.
        double cutoff = Math.min(1.0, ratio);
        double halfWidth = HALF_TAPS / cutoff;
        double beta = 0.1102 * (STOPBAND_DB - 8.7);
        double i0Beta = PolyApproximator.evaluate(beta);

        double[] result = new double[outFrames * nch];
        double peak = 0;
        for (int ch = 0; ch < nch; ch++) {
            for (int j = 0; j < outFrames; j++) {
                double t = j / ratio;
                int first = (int) Math.ceil(t - halfWidth);
                int last = (int) Math.floor(t + halfWidth);
                double sum = 0;
                for (int k = Math.max(0, first); k <= Math.min(frames - 1, last); k++) {
                    double d = t - k;
                    double r = d / halfWidth;
                    double window = PolyApproximator.evaluate(beta * Math.sqrt(Math.max(0.0, 1.0 - r * r))) / i0Beta;
                    sum += sample(raw, k * nch + ch) * cutoff * sinc(cutoff * d) * window;
                }
                double value = sum * gain;
                result[j * nch + ch] = value;
                peak = Math.max(peak, Math.abs(value));
            }
        }
        double scale = (twopass && peak > 32767.0) ? 32767.0 / peak : 1.0;
        byte[] pcm = new byte[result.length * 2];
        for (int i = 0; i < result.length; i++) {
            long s = Math.round(result[i] * scale);
            s = Math.max(-32768, Math.min(32767, s));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        out.write(pcm);
        out.flush();
    }

    private static double sinc(double x) {
        if (x == 0) return 1.0;
        double px = Math.PI * x;
        return Math.sin(px) / px;
    }

    private static int sample(byte[] pcm, int index) {
        return (short) ((pcm[2 * index] & 0xFF) | (pcm[2 * index + 1] << 8));
    }

    private static byte[] readAll(InputStream in, long length) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long left = length;
        int n;
        while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
            bytes.write(buffer, 0, n);
            left -= n;
        }
        return bytes.toByteArray();
    }
}
