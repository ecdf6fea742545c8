/*
 * Recognizes a stored audio file by matching short clips instead of the whole track. splitWindows
 * picks four 8-second windows, and scoreWindow ranks each by loudness and zero-crossing rate from
 * a 2-second decode. recognize then decodes the best-ranked windows in turn and sends each to
 * Shazam through matchClip. matchClip blocks until the asynchronous answer arrives or 10 seconds
 * pass. Everything runs on the calling thread, and the callback is invoked once at the end.
 */
package app.audio;

import android.content.Context;

import com.galvalia.music.base.thirdapi.apple.AppleTokenManager;
import com.torlabex.shazam.Shazam;
import com.sytavio.shazamkit.AudioSampleRateInHz;
import com.dalmelia.lib.logger.SLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import com.sytavio.shazamkit.MatchResult;

/**
 * ShazamSegmentRecognizer - 分段识别
 *
 * 策略：在时长的 20/35/55/75% 处各取一个 8 秒窗口，打分排序，按分数依次识别
 */
public abstract class ShazamSegmentRecognizer {

    static class Segment {
        final long startMs;
        final long endMs;
        final double score;

        Segment(long startMs, long endMs, double score) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.score = score;
        }
    }

    /**
     * 识别结果回调
     */
    public interface ResultCallback {
        void onResult(MatchResult result);
    }

    /**
     * 在总时长的 20/35/55/75% 处各取一个 8 秒窗口,起点限制在 [0, 总时长 - 8s] 内。
     */
    public static List<long[]> splitWindows(long totalDurationMs) {
        double[] ratios = {0.20, 0.35, 0.55, 0.75};
        List<long[]> windows = new ArrayList<>();
        long windowSize = 8000;

        for (double ratio : ratios) {
            // For 100000 ms the starts are 20000, 35000, 55000 and 75000. For 30000 ms they are
            // 6000, 10500, 16500 and 22500, with the last clamped to 22000 so its end stays at
            // 30000. Under 8000 ms every start clamps to 0 and the window runs past the end.
            long center = (long) (totalDurationMs * ratio);
            long start = center; // 比例点直接作为窗口起点
            start = clamp(start, 0, Math.max(0, totalDurationMs - windowSize));
            long end = start + windowSize;
            windows.add(new long[]{start, end});
        }
        return windows;
    }

    /**
     * 识别音频（分段识别），某段识别成功立即返回
     *
     * 步骤：
     * 1. 切出候选窗口
     * 2. 计算每个窗口的分数
     * 3. 按分数降序排序
     * 4. 依次识别前 topN 个窗口
     * 5. 识别成功立即返回，无需继续尝试其他段
     */
    public static void recognize(Context ctx, String path, long durationMs,
                                 int topN, ResultCallback callback) {
        MatchResult[] finalResult = {null};
        try {
            List<long[]> windows = splitWindows(durationMs);
            List<Segment> candidates = new ArrayList<>();

            // Step 1: 候选窗口打分
            for (long[] window : windows) {
                // A window that fails to decode scores 0.0 rather than being dropped from the
                // candidates.
                double score = scoreWindow(ctx, path, window[0], window[1]);
                candidates.add(new Segment(window[0], window[1], score));
            }

            // Step 2: 按分数降序排序
            candidates.sort((a, b) -> Double.compare(b.score, a.score));

            // Step 3: 只取 top N,顺序 match 直到命中
            int tryCount = Math.min(topN, candidates.size());
            for (int i = 0; i < tryCount; i++) {
                Segment seg = candidates.get(i);
                // Times reach the decoder as truncated whole seconds, so a window at 22500 ms is
                // decoded from second 22 to second 30.
                AudioDecoder.PcmResult pcm = AudioDecoder.decodeToPcm(ctx, path, seg.startMs / 1000, seg.endMs / 1000);
                // A window that yields no PCM is skipped but still uses up one of the topN tries.
                if (pcm == null || pcm.data == null) continue;
                MatchResult result = matchClip(pcm);
                // The last answer is kept, so a no-match or an error (an expired token) reaches the
                // caller when no window matched.
                if (result != null) {
                    finalResult[0] = result;
                }
                if (result instanceof MatchResult.ShazamMatched) {
                    break;
                }
            }
        } catch (Exception e) {
            SLogger.e("recognize error", e);
        }
        // Called once, on the caller's thread, with the last answer when no window matched, or
        // null when no window got one.
        callback.onResult(finalResult[0]);
    }

    /**
     * 用 RMS + ZCR 算分,只解码窗口起点后 3s~5s 这一段。
     */
    public static double scoreWindow(Context ctx, String path, long startMs, long endMs) {
        // The span is always 2 whole seconds: a window at 20000 ms is scored on seconds 23 to 25,
        // and one at 20500 ms on the same seconds.
        AudioDecoder.PcmResult pcm = AudioDecoder.decodeToPcm(ctx, path, (3000 + startMs) / 1000, (startMs + 5000) / 1000);
        if (pcm == null || pcm.data == null) return 0.0;

        // RMS
        double rms = AudioStats.rmsDb(pcm.data);
        // ZCR:过零率
        double zcr = AudioStats.zeroCrossRate(pcm.data, pcm.sampleRate);
        return AudioStats.mixScore(rms, zcr);
    }

    /**
     * 把整个 byte 数组丢进 Shazam 做匹配。识别接口是 callback 风格,
     * 这里用 CountDownLatch 转成同步,最多等 10 秒。
     */
    private static MatchResult matchClip(AudioDecoder.PcmResult pcm) {
        // The latch lets the Shazam callback, which fills resultHolder, release the waiting
        // thread.
        CountDownLatch latch = new CountDownLatch(1);
        MatchResult[] resultHolder = new MatchResult[1];
        Shazam.INSTANCE.recognizeFromBytes(pcm.data, AppleTokenManager.getToken(),
                toSampleRate(pcm.sampleRate),
                result -> {
                    resultHolder[0] = result;
                    latch.countDown();
                    return Unit.INSTANCE;
                });
        try {
            // A timeout or interruption just falls through and leaves resultHolder null, which
            // recognize treats as no answer for that window.
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        return resultHolder[0];
    }

    private static AudioSampleRateInHz toSampleRate(int hz) {
        if (hz == 48000) return AudioSampleRateInHz.SAMPLE_RATE_48000;
        if (hz == 32000) return AudioSampleRateInHz.SAMPLE_RATE_32000;
        if (hz == 16000) return AudioSampleRateInHz.SAMPLE_RATE_16000;
        // Rates other than 48000, 32000 and 16000 are all labelled 44100.
        return AudioSampleRateInHz.SAMPLE_RATE_44100;
    }

    static long clamp(long v, long lo, long hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
