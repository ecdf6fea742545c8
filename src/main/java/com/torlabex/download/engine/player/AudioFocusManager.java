/*
 * Keeps audio focus for MediaPlayer and turns system focus changes into pause, resume or a plain
 * hand-off to MediaPlayer. requestFocus asks the system for focus before playback, and the system
 * callback is reposted to the main thread before it is handled. The single instance shares
 * focusState, shouldResume and lastFocusGainTime across these paths. A transient loss during
 * playback arms an auto-resume for the next gain, and a timer disarms it after two minutes.
 * releaseFocus abandons the request and resets all of this state.
 */
package com.torlabex.download.engine.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.torlabex.download.engine.player.window.PicInPicManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;
    private Handler handler;
    private AudioFocusRequest focusRequest;
    /**
     * Holds either the last focus change or the result of requestAudioFocus. AUDIOFOCUS_GAIN and
     * AUDIOFOCUS_REQUEST_GRANTED are both 1, so after a granted request the gain check in
     * requestFocus returns early.
     */
    private int focusState;
    /**
     * Set only when a transient loss hits during playback. It is cleared by the next gain, the
     * two-minute reset, releaseFocus or requestFocus.
     */
    private boolean shouldResume;
    private static AudioFocusManager instance;
    /**
     * Starts at 0, so the first loss is never inside the ten-second window: the elapsed time is
     * then the whole epoch time.
     */
    private long lastFocusGainTime = 0;
    /**
     * Kept as one field so removeCallbacks can find and cancel the same pending Runnable.
     */
    private final Runnable resetResumeRunnable = this::resetResumeFlag;

    public static AudioFocusManager getInstance() {
        if (instance == null) {
            synchronized (AudioFocusManager.class) {
                if (instance == null) {
                    instance = new AudioFocusManager();
                }
            }
        }
        return instance;
    }

    private void onFocusChanged(int focusChange) {
        // A loss shortly after gaining focus is ignored for the YouTube player
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && (System.currentTimeMillis() - lastFocusGainTime < 10000)) {
            // Example: with a gain at t and a loss at t+4000 ms, 4000 < 10000, so the YouTube
            // player drops the loss and focusState keeps its gain value. A loss at t+12000 is
            // handled normally.
            if (MediaPlayer.getInstance().isYoutubePlayer()) {
                return;
            }
        }

        focusState = focusChange;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                SLogger.d("audio focus gain, shouldResume: " + shouldResume);
                if (shouldResume) {
                    MediaPlayer.getInstance().resume();
                    // Cleared after resuming so a later gain does not resume a second time.
                    shouldResume = false;
                }
                lastFocusGainTime = System.currentTimeMillis();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                onFocusLost(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                onFocusLost(true);
                break;
        }
        // MediaPlayer is told of every change that gets past the early return, including values
        // the switch leaves alone, such as ducking.
        MediaPlayer.getInstance().dispatchAudioFocus(focusChange);
    }

    private void dispatchFocusChange(int focusChange) {
        onFocusChanged(focusChange);
    }

    private void resetResumeFlag() {
        shouldResume = false;
    }

    private void onFocusLost(boolean isTransientLoss) {
        if (MediaPlayer.getInstance().isPlaying()) {
            // A permanent loss sets false, so only a transient loss can auto-resume. If nothing is
            // playing, the flag keeps its earlier value.
            shouldResume = isTransientLoss;
            if (isTransientLoss) {
                // Auto-resume expires after 120000 ms, that is 2 minutes. Each transient loss
                // restarts the reset, cancelling any earlier pending one.
                handler.removeCallbacks(resetResumeRunnable);
                handler.postDelayed(resetResumeRunnable, 120000);
            }
        }
        // Pause runs whether or not playback was active.
        MediaPlayer.getInstance().pause();
        PicInPicManager.getInstance().onPaused();
        SLogger.d("audio focus loss, isTransientLoss: " + isTransientLoss);
    }

    public AudioFocusManager() {
        handler = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) Framework.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    public void releaseFocus() {
        if (focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        }
        focusRequest = null;
        // Recording a loss makes the next requestFocus ask the system again instead of returning
        // early.
        focusState = AudioManager.AUDIOFOCUS_LOSS;
        shouldResume = false;
    }

    public boolean requestFocus() {
        shouldResume = false;
        // The YouTube player and an already held focus both count as granted without any system
        // request.
        if (MediaPlayer.getInstance().isYoutubePlayer() || focusState == AudioManager.AUDIOFOCUS_GAIN) {
            lastFocusGainTime = System.currentTimeMillis();
            return true;
        }

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // Built once and reused until releaseFocus clears it, so abandonAudioFocusRequest receives
        // the same object that was requested.
        if (focusRequest == null) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this, new Handler(Looper.getMainLooper()))
                    .build();
        }
        // A delayed grant returns AUDIOFOCUS_REQUEST_DELAYED. This method then returns false, and
        // the gain arrives later through onAudioFocusChange.
        focusState = audioManager.requestAudioFocus(focusRequest);
        if (focusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            lastFocusGainTime = System.currentTimeMillis();
        }
        return (focusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        SLogger.d("onAudioFocusChange, value: " + focusChange);
        // The listener already runs on a main-thread handler; posting again defers handling until
        // the current message is done.
        handler.post(() -> {
            dispatchFocusChange(focusChange);
        });
    }
}
