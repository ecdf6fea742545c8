package ringtoneaudio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.torlabex.download.engine.db.MusicItemInfo;

/**
 * Previews the song being cut, from a given position, and reports the play cursor.
 */
public class AudioPreviewPlayer {
    public interface PlaybackListener {
        void onCursorMoved(int pos, int duration);

        void onCropError();

        void onPlayStarted();

        void onPlayStopped();
    }

    private static AudioPreviewPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String path;
    private boolean prepared;
    private int pendingSeek;
    private PlaybackListener listener;

    private final Runnable cursorTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (listener != null) {
                    listener.onCursorMoved(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                handler.postDelayed(this, 100);
            }
        }
    };

    public static synchronized AudioPreviewPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPreviewPlayer();
        }
        return instance;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /** Starts the song at startMs, loading it first when another song (or none) is loaded. */
    public void playFrom(Context context, MusicItemInfo item, int startMs) {
        String itemPath = item.getLocalFilePath();
        if (mediaPlayer == null || !itemPath.equals(path)) {
            release();
            path = itemPath;
            pendingSeek = startMs;
            mediaPlayer = new MediaPlayer();
            MediaPlayer player = mediaPlayer;
            player.setOnPreparedListener(mp -> {
                prepared = true;
                start(pendingSeek);
            });
            player.setOnCompletionListener(mp -> stopped());
            player.setOnErrorListener((mp, what, extra) -> {
                release();
                if (listener != null) {
                    listener.onCropError();
                }
                return true;
            });
            try {
                player.setDataSource(itemPath);
                player.prepareAsync();
            } catch (Exception e) {
                release();
                if (listener != null) {
                    listener.onCropError();
                }
            }
        } else if (prepared) {
            start(startMs);
        } else {
            pendingSeek = startMs;
        }
    }

    public void togglePlay(Context context, MusicItemInfo item, int positionMs) {
        if (isPlaying()) {
            pause();
        } else {
            playFrom(context, item, positionMs);
        }
    }

    private void start(int positionMs) {
        mediaPlayer.seekTo(positionMs);
        mediaPlayer.start();
        if (listener != null) {
            listener.onPlayStarted();
        }
        handler.post(cursorTask);
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(positionMs);
        } else {
            pendingSeek = positionMs;
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            stopped();
        }
    }

    private void stopped() {
        handler.removeCallbacks(cursorTask);
        if (listener != null) {
            listener.onPlayStopped();
        }
    }

    public void release() {
        handler.removeCallbacks(cursorTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        path = null;
    }
}
