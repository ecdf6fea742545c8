package core;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.galvalia.ringtone.mode.Ringtone;

/**
 * Plays one ringtone at a time. A screen owns an instance and hands it to its list adapter, so the
 * rows follow the same state. play() on the ringtone that is already playing stops it.
 */
public class RingtonePlayer {
    public interface StateListener {
        void onError();

        void onPlaying();

        void onStopped();

        default void onLoadingChanged(boolean loading) {
        }
    }

    public interface ProgressListener {
        void onProgress(int progress, int total);
    }

    /** A list row's view of the player: progress in ms and the playing state. */
    public interface PlaybackListener {
        void onProgress(int position, int duration);

        void onPlayStateChanged(boolean playing);
    }

    /** A list screen's view of the player: any change redraws its rows. */
    public interface Listener {
        void onItemsUpdated();

        void onStateUpdated();

        void onStopUpdated();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Ringtone current;
    private boolean prepared;
    private StateListener stateListener;
    private ProgressListener progressListener;
    private PlaybackListener playbackListener;
    private Listener listener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (progressListener != null) {
                    progressListener.onProgress(position, duration);
                }
                if (playbackListener != null) {
                    playbackListener.onProgress(position, duration);
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** True while this ringtone is loading or playing. */
    public boolean isPlaying(Ringtone ringtone) {
        return current != null && mediaPlayer != null && current.equals(ringtone);
    }

    public void play(Context context, Ringtone ringtone) {
        if (isPlaying(ringtone)) {
            stop();
            return;
        }
        stop();
        current = ringtone;
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        MediaPlayer player = mediaPlayer;
        player.setOnPreparedListener(mp -> onPrepared(player));
        player.setOnCompletionListener(mp -> stop());
        player.setOnErrorListener((mp, what, extra) -> {
            onError(player);
            return true;
        });
        try {
            player.setDataSource(context.getApplicationContext(), ringtone.getPlayUri());
            if (stateListener != null) {
                stateListener.onLoadingChanged(true);
            }
            if (listener != null) {
                listener.onItemsUpdated();
            }
            player.prepareAsync();
        } catch (Exception e) {
            onError(player);
        }
    }

    private void onPrepared(MediaPlayer player) {
        if (player != mediaPlayer) {
            return;
        }
        prepared = true;
        player.start();
        if (stateListener != null) {
            stateListener.onLoadingChanged(false);
            stateListener.onPlaying();
        }
        if (playbackListener != null) {
            playbackListener.onPlayStateChanged(true);
        }
        if (listener != null) {
            listener.onStateUpdated();
        }
        handler.post(progressTask);
    }

    private void onError(MediaPlayer player) {
        if (player != mediaPlayer) {
            return;
        }
        if (stateListener != null) {
            stateListener.onLoadingChanged(false);
            stateListener.onError();
        }
        stop();
    }

    /** Pausing a preview ends it: the next play starts from the beginning. */
    public void pause() {
        stop();
    }

    public void stop() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer == null) {
            return;
        }
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        current = null;
        prepared = false;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
        }
        player.release();
        if (stateListener != null) {
            stateListener.onLoadingChanged(false);
            stateListener.onStopped();
        }
        if (playbackListener != null) {
            playbackListener.onPlayStateChanged(false);
        }
        if (listener != null) {
            listener.onStopUpdated();
        }
    }

    public void release() {
        stop();
        stateListener = null;
        progressListener = null;
        playbackListener = null;
        listener = null;
    }
}
