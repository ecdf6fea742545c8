/*
 * Decodes the first audio track of a file with MediaExtractor and MediaCodec into 16-bit
 * little-endian PCM, limited to a start and end window given in seconds. Each decoded output
 * buffer is filtered by its presentation time. It is then reduced to one channel by
 * downmixChannels and streamed to a temp file in the cache directory. If the decoder's reported
 * rate is not one of four accepted rates, resampleFile rewrites that file at 44100 Hz through
 * SampleRateResampler and replaceFile. The file's bytes are returned with the final rate in a
 * PcmResult, and the temp file is deleted in the finally block.
 */
package app.audio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * 将音频文件解码为 PCM 16bit little-endian 原始字节。
 */
public abstract  class AudioDecoder {

    /**
     * Pairs the decoded bytes with the rate they are sampled at, which is 44100 whenever
     * resampling was applied.
     */
    public static final class PcmResult {
        public final byte[] data;
        public final int sampleRate;
        public PcmResult(byte[] data, int sampleRate) { this.data = data; this.sampleRate = sampleRate; }
    }

    /**
     * Returns null when no audio track exists, when the clipped range is empty, or when anything
     * throws. A negative start counts as 0, and an end of 0 or less means the end of the track.
     */
    public static PcmResult decodeToPcm(Context context, String path, long startSeconds, long endSeconds) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        OutputStream outputStream = null;
        File tempFile = null;
        FileInputStream inputStream = null;

        // For example, startSeconds 3 gives 3_000_000 µs, and a negative start is clamped to 0.
        long startUs = Math.max(0, startSeconds * 1000_000L);
        // An open end stays at Long.MAX_VALUE unless the track duration below shortens it.
        long endUs = (endSeconds > 0 ? endSeconds * 1000_000L : Long.MAX_VALUE);

        try {
            File folder = context.getCacheDir();
            tempFile = File.createTempFile("pcm_", ".raw", folder);
            try {
                extractor.setDataSource(path);
            } catch (Exception e) {
                // This fallback opens the file through a descriptor when setting the path directly
                // throws; the stream is closed in finally.
                inputStream = new FileInputStream(path);
                extractor.setDataSource(inputStream.getFD());
            }

            // Picks the first track whose MIME starts with "audio/", skipping tracks with no
            // format or no MIME key.
            int trackIndex = -1;
            android.media.MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                android.media.MediaFormat trackFormat = extractor.getTrackFormat(i);
                if (trackFormat == null) {
                    continue;
                }
                if (!trackFormat.containsKey(android.media.MediaFormat.KEY_MIME)) {
                    continue;
                }
                String mime = trackFormat.getString(android.media.MediaFormat.KEY_MIME);
                if (TextUtils.isEmpty(mime) || !mime.startsWith("audio/")) {
                    continue;
                }
                trackIndex = i;
                format = trackFormat;
                break;
            }
            if (trackIndex < 0 || format == null) {
                SLogger.e("No audio track found.");
                return null;
            }
            String mime = format.getString(android.media.MediaFormat.KEY_MIME);
            if (TextUtils.isEmpty(mime) || !mime.startsWith("audio/")) {
                SLogger.e("Not an audio mime: " + mime);
                return null;
            }

            // After this rewrite, both the type passed to createDecoderByType and the format given
            // to configure carry the MPEG MIME.
            if ("audio/ffmpeg".equals(mime)) {
                mime = MediaFormat.MIMETYPE_AUDIO_MPEG;
                format.setString(android.media.MediaFormat.KEY_MIME, mime);
            }

            // 片段范围裁剪：结束点不超过源时长
            long duration = format.containsKey("durationUs") ? format.getLong("durationUs") : 0;
            // For example, asking for 0 to 10 s on a 6 s track sets endUs to 6_000_000. A start of
            // 8 s would then fail the check below and return null.
            if (duration > 0) {
                endUs = Math.min(endUs, duration);
            }
            if (startUs >= endUs) {
                SLogger.e("Invalid range: start>=end");
                return null;
            }

            extractor.selectTrack(trackIndex);
            // Seeking to the closest sync frame can land before startUs, so the output loop drops
            // buffers whose time is earlier than startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, null, null, 0);
            codec.start();

            // The stream is closed and nulled after the loop, so the resampler reads complete data
            // and finally does not close it again.
            outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));

            // 解码输出的采样率与声道数
            int srcRate = 0;
            // Both values stay 0 until INFO_OUTPUT_FORMAT_CHANGED arrives. Zero channels makes
            // downmixChannels pass chunks through unchanged.
            int srcChannels = 0;
            // sawEOS means the end-of-input buffer has been queued; outputEOS means the decoder
            // has emitted its end-of-stream buffer.
            boolean sawEOS = false;
            boolean outputEOS = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // Each pass feeds at most one input sample and polls one output buffer, both with 100
            // µs timeouts. The loop ends on output end-of-stream or on one of the two breaks.
            while (!outputEOS) {
                // 送样本
                if (!sawEOS) {
                    int inIndex = codec.dequeueInputBuffer(100);
                    if (inIndex >= 0) {
                        ByteBuffer inBuf = codec.getInputBuffer(inIndex);
                        if (inBuf == null) {
                            // A null input buffer is queued back empty so that its index returns
                            // to the codec.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, 0);
                        } else {
                            int sampleSize = extractor.readSampleData(inBuf, 0);
                            long pts = sampleSize < 0 ? 0 : extractor.getSampleTime();
                            // A negative size means the extractor is exhausted. A single empty
                            // buffer flagged END_OF_STREAM is then queued, and input stops.
                            if (sampleSize < 0) {
                                codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                sawEOS = true;
                            } else {
                                codec.queueInputBuffer(inIndex, 0, sampleSize, pts, 0);
                                extractor.advance();
                            }
                        }
                    }
                }

                // 取出解码后的样本
                int outIndex = codec.dequeueOutputBuffer(info, 100);
                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet - 不退出，继续 loop
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    android.media.MediaFormat outFmt = codec.getOutputFormat();
                    if (outFmt.containsKey(android.media.MediaFormat.KEY_SAMPLE_RATE)) {
                        srcRate = outFmt.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (outFmt.containsKey(android.media.MediaFormat.KEY_CHANNEL_COUNT)) {
                        srcChannels = outFmt.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT);
                    }
                } else if (outIndex >= 0) {
                    ByteBuffer outBuf = codec.getOutputBuffer(outIndex);
                    long pts = info.presentationTimeUs;

                    // Because outputEOS is set only further down, breaking on the flag here is
                    // what ends the loop when the final buffer is discarded.
                    if (pts < startUs) {
                        // 未到起点，丢弃
                        codec.releaseOutputBuffer(outIndex, false);
                        // The end-of-stream buffer carries the time 0 it was queued with.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                        continue;
                    }
                    // A buffer exactly at endUs is still written. The first buffer past it ends
                    // decoding without waiting for end of stream.
                    if (pts > endUs) {
                        // 超过结束点，停止取出
                        codec.releaseOutputBuffer(outIndex, false);
                        break;
                    }

                    // 取出 PCM
                    if (info.size > 0 && outBuf != null) {
                        // This copies info.size bytes from the buffer's current position before
                        // the buffer is handed back.
                        byte[] chunk = new byte[info.size];
                        outBuf.get(chunk);
                        outBuf.clear();

                        // 多声道先降混为单声道再写
                        byte[] pcm16 = downmixChannels(chunk, srcChannels);
                        outputStream.write(pcm16);
                    }

                    // The flag is read from info before release, and the buffer is always returned
                    // to the codec first.
                    boolean isEOS = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    codec.releaseOutputBuffer(outIndex, false);
                    if (isEOS) {
                        outputEOS = true;
                    }
                }
            }
            outputStream.flush();

            outputStream.close();
            outputStream = null;

            int sampleRate = srcRate;
            // For example, 22050 Hz output is rewritten and reported as 44100. If no rate was ever
            // reported (0), resampleFile gets 44100 to 44100 and returns at once, so the data
            // stays as decoded but is labelled 44100.
            if (!(sampleRate == 44100 || sampleRate == 48000 || sampleRate == 32000 || sampleRate == 16000)) {
                int dstRate = 44100;
                resampleFile(tempFile.getAbsolutePath(), sampleRate > 0 ? sampleRate : 44100, dstRate);
                sampleRate = dstRate;
            }

            // The whole PCM file is read into memory before the temp file is deleted in finally.
            byte[] pcmData = FileUtils.readBytes(tempFile);
            return new PcmResult(pcmData, sampleRate);

        } catch (Throwable e) {
            // After logging, cleanup runs and the method falls through to return null.
            SLogger.eu("decodeMusicFile error", e);
        } finally {
            // Each release step has its own try, so one failure does not skip the rest, and the
            // temp file is always attempted last.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ignored) {}
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {}
            try { extractor.release(); } catch (Exception ignored) {}
            try {
                if (codec != null) {
                    codec.stop();
                    codec.release();
                }
            } catch (Exception ignored) {}
            try {
                if (tempFile != null) {
                    tempFile.delete();
                }
            } catch (Exception ignored) {}
        }
        return null;
    }

    // ---- 工具函数 ----
    private static short readShort(byte[] pcm, int idx) {
        // The low byte is masked to unsigned and the high byte keeps its sign. For example, bytes
        // 0x34,0x12 give 0x1234, and 0xFF,0xFF give -1.
        int lo = pcm[idx] & 0xFF;
        int hi = pcm[idx + 1];
        return (short) ((hi << 8) | lo);
    }

    // ======= 重采样（SSRC）=======
    private static void resampleFile(String pcmPath, int fromRate, int toRate) {
        // The file is converted by streaming into pcmPath + ".rs" and renaming that over the
        // original. Nothing is kept from the resampler instance; the streams are closed as soon as
        // its construction returns.
        if (fromRate == toRate) return;
        // 就地重采样：写到临时后替换
        String tmp = pcmPath + ".rs";

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(pcmPath);
            outputStream = new FileOutputStream(tmp);

            new SampleRateResampler(
                    inputStream,
                    outputStream,
                    fromRate,
                    toRate,
                    2,
                    2,
                    1,
                    Integer.MAX_VALUE,
                    0.0,
                    0,
                    true);

        } catch (Exception e) {
            SLogger.e("SSRC resample error", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // This runs whether or not the conversion above threw.
        replaceFile(tmp, pcmPath);
    }

    private static void replaceFile(String from, String to) {
        // The target is deleted first and the source is then renamed onto it. Nothing happens if
        // either path is empty or the source does not exist.
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            File target  = new File(to);
            if (target.exists()) {
                target.delete();
            }
            File source  = new File(from);
            if (source.exists()) {
                try {
                    source.renameTo(new File(to));
                } catch (Exception e) {
                    SLogger.e("rename file error", e);
                }
            }
        }
    }

    /**
     * A frame is channels*2 bytes, and only the first two channels are averaged. For example, with
     * 6 channels a 1200-byte chunk holds 100 frames and yields 200 bytes. Bytes left over after
     * the last whole frame are dropped.
     */
    private static byte[] downmixChannels(byte[] pcm, int channels) {
        if (channels <= 1) return pcm;
        // 假定 S16LE 交织
        int frame = Math.max(2, channels) * 2;
        int frames = pcm.length / frame;
        ByteArrayOutputStream out = new ByteArrayOutputStream(frames * 2);
        for (int i = 0; i < frames; i++) {
            int base = i * frame;
            // 取前两路做平均
            short a = readShort(pcm, base);
            short b = readShort(pcm, base + 2);
            // Halving before adding keeps the sum inside short range, and integer division
            // truncates toward zero. For example, a=-3 and b=-3 give -1 + -1 = -2.
            short m = (short) ((a / 2) + (b / 2));
            out.write(m & 0xFF);
            out.write((m >>> 8) & 0xFF);
        }
        return out.toByteArray();
    }
}
