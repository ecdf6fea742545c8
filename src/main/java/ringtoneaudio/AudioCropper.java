package ringtoneaudio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;

import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Cuts [startMs, endMs] out of a local song without re-encoding: the audio samples are copied into
 * an MPEG-4 (AAC) or Ogg (Vorbis, Opus) file in the Ringtones folder. Other codecs fail, and the
 * caller then offers the whole track.
 */
public class AudioCropper {
    public interface CropCallback {
        void onError(String err);

        void onSuccess(File file, int duration);
    }

    public static void crop(MusicItemInfo item, long startMs, long endMs, CropCallback callback) {
        String path = item.getLocalFilePath();
        String name = new File(path).getName().replaceAll("\\.[^.]*$", "");
        new Thread(() -> run(path, name, startMs, endMs, callback), "audio-crop").start();
    }

    static void run(String path, String name, long startMs, long endMs, CropCallback callback) {
        if (endMs <= startMs) {
            callback.onError("empty range");
            return;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        File out = null;
        try {
            extractor.setDataSource(path);
            int track = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                if (f.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    track = i;
                    format = f;
                    break;
                }
            }
            if (track < 0) {
                callback.onError("no audio track");
                return;
            }
            String mime = format.getString(MediaFormat.KEY_MIME);
            int outputFormat;
            String ext;
            if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)) {
                outputFormat = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
                ext = ".m4a";
            } else if (MediaFormat.MIMETYPE_AUDIO_VORBIS.equals(mime) || MediaFormat.MIMETYPE_AUDIO_OPUS.equals(mime)) {
                outputFormat = MediaMuxer.OutputFormat.MUXER_OUTPUT_OGG;
                ext = ".ogg";
            } else {
                callback.onError("unsupported codec " + mime);
                return;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
            dir.mkdirs();
            out = new File(dir, name + "_" + startMs / 1000 + "-" + endMs / 1000 + ext);
            extractor.selectTrack(track);
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer = new MediaMuxer(out.getPath(), outputFormat);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long first = -1;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (size < 0 || time > endMs * 1000) {
                    break;
                }
                if (first < 0) {
                    first = time;
                }
                info.set(0, size, time - first, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            callback.onSuccess(out, (int) (endMs - startMs));
        } catch (Exception e) {
            if (out != null) {
                out.delete();
            }
            callback.onError(String.valueOf(e.getMessage()));
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
