/*
 * Identifies the song in an audio file by trying a stored local result first, then a fixed list of
 * recognizers, Shazam before ACRCloud, skipping any that report disabled. recognizeFile drives one
 * chain through recognizeInternal and passes its callback along. start, recognizeNext and cancel
 * drive a second chain that reports through the static callback. Both chains share the static
 * recognizerIndex, and recognizeFile resets the index and the fallback result before it starts.
 */
package app.music.metadata;

import android.content.Context;
import android.text.TextUtils;

import com.galvalia.music.base.identify.RecognizeResult;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.dalmelia.lib.logger.SLogger;

import app.audio.ShazamRecognizer;
import recognition.LocalRecognizer;
import p2.AcrCloudRecognizer;

import java.io.File;

public abstract class RecognizeManager {
    private static int recognizerIndex = 0;
    private static RecognizeResult lastResult;
    private static RecognizeCallback callback;

    private static final Recognizer arcloudRecognizer = new AcrCloudRecognizer();
    private static final Recognizer shazamRecognizer = new ShazamRecognizer();
    /**
     * Order matters: index 0 is tried first, and it is the one logged as shazam when a result's
     * duration does not match.
     */
    private static final Recognizer[] recognizers = new Recognizer[]{shazamRecognizer, arcloudRecognizer};

    public static void recognizeFile(Context context, MusicItemInfo musicItem,
                                     RecognizeCallback callback) {
        String localFilePath = musicItem.getLocalFilePath();
        if (TextUtils.isEmpty(localFilePath) || !new File(localFilePath).exists()) {
            callback.onFailure(true, false);
            return;
        }

        // files larger than 50 MB are not recognized
        if (new File(localFilePath).length() > 52428800L) {
            // The first flag tells a missing file (true) from an oversized one (false); 52428800
            // bytes is 50 × 1024 × 1024.
            callback.onFailure(false, false);
            return;
        }

        // A result stored earlier for this path is delivered directly with no network recognizer;
        // recognizeInternal saves only results that passed the duration check.
        RecognizeResult result = LocalRecognizer.recognize(context, musicItem.getLocalFilePath());
        if (result != null) {
            callback.onResult(result);
        } else {
            recognizerIndex = 0;
            lastResult = null;
            recognizeInternal(context, musicItem, callback);
        }
    }

    /**
     * Resets only the index, not lastResult, and keeps the callback in static state so cancel can
     * drop it.
     */
    public static void start(RecognizeCallback callback) {
        recognizerIndex = 0;
        RecognizeManager.callback = callback;
        recognizeNext();
    }

    public static void cancel() {
        // Cancels the recognizer at the current index only while a callback is stored and the
        // index is in range. Clearing the callback afterwards makes the forwarding listener in
        // recognizeNext drop any late result.
        if (callback != null && recognizerIndex < recognizers.length) {
            recognizers[recognizerIndex].cancel();
        }

        callback = null;
    }

    private static void recognizeNext() {
        if (recognizerIndex >= recognizers.length) {
            if (callback != null) {
                callback.onFailure(false, false);
            }
            return;
        }

        Recognizer recognizer = recognizers[recognizerIndex];
        if (!recognizer.isEnabled()) {
            recognizerIndex++;
            recognizeNext();
            return;
        }

        // Only registers the listener on the recognizer. A failure cancels that recognizer and
        // moves to the next one, and a result is forwarded only if cancel has not cleared the
        // stored callback.
        recognizer.setCallback(new RecognizeCallback() {
            @Override
            public void onResult(RecognizeResult result) {
                if (getCallback() != null) {
                    getCallback().onResult(result);
                }
            }

            @Override
            public void onFailure(boolean fileNotExits, boolean enableParticipate) {
                recognizer.cancel();

                setRecognizerIndex(getRecognizerIndex() + 1);
                tryNextOnFailure();
            }
        });
    }

    static void tryNextOnFailure() {
        recognizeNext();
    }

    static void recognizeWithFallback(Context context, MusicItemInfo musicItem,
                                      RecognizeCallback callback) {
        recognizeInternal(context, musicItem, callback);
    }

    /**
     * Walks the recognizers from recognizerIndex. A result whose duration matches the item is
     * delivered and saved; a mismatched one is kept only if no fallback exists yet, and the next
     * recognizer is tried. Example: Shazam returns a mismatched A and ACRCloud fails, so the index
     * reaches 2 and the callback receives A; if neither returned anything, it gets
     * onFailure(false, false).
     */
    private static void recognizeInternal(Context context, MusicItemInfo musicItem,
                                           RecognizeCallback callback) {
        if (recognizerIndex >= recognizers.length) {
            if (lastResult != null) {
                callback.onResult(lastResult);
            } else {
                callback.onFailure(false, false);
            }
            return;
        }

        Recognizer recognizer = recognizers[recognizerIndex];
        if (!recognizer.isEnabled()) {
            recognizerIndex++;
            recognizeInternal(context, musicItem, callback);
            return;
        }

        recognizer.sync(context, musicItem, new RecognizeCallback() {
            @Override
            public void onResult(RecognizeResult result) {
                if (TrackMatcher.isDurationMatch(musicItem.getDurationOfMilliseconds(), result.duration, true)) {
                    callback.onResult(result);
                    LocalRecognizer.saveResult(context, musicItem.getLocalFilePath(), result);
                } else {
                    // keep the first mismatched result as a fallback
                    if (getLastResult() == null) {
                        setLastResult(result);
                    }
                    SLogger.wu("recognize success, but duration not match", "type",
                            (getRecognizerIndex() == 0 ? "shazam" : "arcloud"));

                    // Reuses this listener's own failure path, so a mismatch advances the index
                    // just as an error does.
                    onFailure(false, false);
                }
            }

            @Override
            public void onFailure(boolean fileNotExits, boolean enableParticipate) {
                setRecognizerIndex(getRecognizerIndex() + 1);
                recognizeWithFallback(context, musicItem, callback);
            }
        });
    }

    static RecognizeCallback getCallback() {
        return callback;
    }

    static void setRecognizerIndex(int index) {
        recognizerIndex = index;
    }

    static int getRecognizerIndex() {
        return recognizerIndex;
    }

    static void setLastResult(RecognizeResult result) {
        lastResult = result;
    }

    static RecognizeResult getLastResult() {
        return lastResult;
    }
}
