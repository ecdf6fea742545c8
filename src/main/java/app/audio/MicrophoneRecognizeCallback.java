/*
 * Wraps the caller's RecognizeCallback for microphone recognition. Each result or failure goes to
 * the wrapped callback first and is then logged with source "microphone" and type "shazam".
 * Failures are logged under "recognize music error" with an auth_error or normal tag.
 */
package app.audio;

import com.galvalia.music.base.identify.RecognizeResult;
import com.dalmelia.lib.logger.SLogger;

import app.music.metadata.RecognizeCallback;

/**
 * 麦克风识别回调：转发给原始回调 + log 上报。
 * 用于 setCallback(callback) 这条路径。
 */
class MicrophoneRecognizeCallback implements RecognizeCallback {
    final ShazamRecognizer owner;
    final RecognizeCallback callback;

    MicrophoneRecognizeCallback(ShazamRecognizer owner, RecognizeCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(RecognizeResult result) {
        callback.onResult(result);
        SLogger.du("recognize music success", "source", "microphone", "type", "shazam");
    }

    @Override
    public void onFailure(boolean isError, boolean isAuthError) {
        // The wrapped callback receives both flags unchanged; only the log turns isAuthError into
        // a label.
        callback.onFailure(isError, isAuthError);
        SLogger.wu("recognize music error",
                "source", "microphone", "type", "shazam",
                "isAuthError", isAuthError ? "auth_error" : "normal");
    }
}
