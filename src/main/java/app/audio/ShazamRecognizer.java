/*
 * Runs Shazam recognition on either a stored audio file or the microphone and turns the outcome
 * into calls on a RecognizeCallback. The file path hands the track to ShazamSegmentRecognizer,
 * which tries up to three scored windows. The microphone path hands an Apple token to the Shazam
 * microphone API. Both paths end in notifyResult, which sorts the MatchResult into a flagged
 * failure or a RecognizeResult, passing it through a logging wrapper around the caller's callback.
 */
package app.audio;

import android.content.Context;
import android.text.TextUtils;

import com.galvalia.music.base.identify.RecognizeResult;
import com.galvalia.music.base.thirdapi.apple.AppleTokenManager;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.shazam.Shazam;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

import java.util.List;

import kotlin.Unit;

import app.music.metadata.RecognizeCallback;
import app.music.metadata.Recognizer;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.ShazamMatch;

import config.RemoteConfig;

public class ShazamRecognizer implements Recognizer {

    @Override
    public boolean isEnabled() {
        return RemoteConfig.getBoolean(Framework.getContext(), true, "music", "shazam_enabled");
    }

    @Override
    public void sync(Context context, MusicItemInfo itemInfo, RecognizeCallback callback) {
        // A zero duration is reported at once as a non-error failure, straight to the caller's
        // callback, so no log entry is written for it.
        if (itemInfo.getDurationOfMilliseconds() == 0) {
            callback.onFailure(false, false);
            return;
        }
        // Taken before segment recognition, so the log below covers the whole scoring, decoding
        // and matching time.
        long startTs = System.currentTimeMillis();
        // 按打分取前 3 个窗口依次识别
        ShazamSegmentRecognizer.recognize(context,
                itemInfo.getLocalFilePath(),
                itemInfo.getDurationOfMilliseconds(),
                3,
                result -> {
                    // This check runs only once the segment recognizer calls back, after all its
                    // decoding and matching is done.
                    if (callback == null) {
                        throw new RuntimeException("OnRecognizeListener cannot null");
                    }
                    // The segment recognizer passes its last answer when no window matched, or null
                    // when no window got one, which notifyResult reports as a non-error failure.
                    notifyResult(itemInfo, result, new FileRecognizeCallback(this, callback));
                    SLogger.d("recognize by Shazam spent time: " + (System.currentTimeMillis() - startTs));
                });
    }

    @Override
    public void setCallback(RecognizeCallback callback) {
        // Each microphone result goes to recognizeFromMicrophone, which wraps the callback for
        // that result.
        Shazam.INSTANCE.recognizeFromMicrophone(getApiKey(), result -> recognizeFromMicrophone(callback, result));
    }

    @Override
    public void cancel() {
        Shazam.INSTANCE.cancel();
    }

    private static String getApiKey() {
        return AppleTokenManager.getToken();
    }

    private Unit recognizeFromMicrophone(RecognizeCallback callback, MatchResult result) {
        if (callback == null) {
            throw new RuntimeException("OnRecognizeListener cannot null");
        }
        notifyResult(null, result, new MicrophoneRecognizeCallback(this, callback));
        // The listener is a Kotlin function, so it must return Unit.
        return Unit.INSTANCE;
    }

    /**
     * Maps a MatchResult to a callback call. Null or ShazamNoMatch gives onFailure(false, false),
     * and ShazamError gives onFailure(true, isAuthError). ShazamMatched gives onResult, or
     * onFailure(false, false) when toRecognizeResult returns null. itemInfo is null on the
     * microphone path.
     */
    private static void notifyResult(MusicItemInfo itemInfo, MatchResult matchResult, RecognizeCallback callback) {
        if (matchResult == null) {
            callback.onFailure(false, false);
            return;
        }

        if (matchResult instanceof MatchResult.ShazamNoMatch) {
            SLogger.w("Shazam recognize success but not match");
            callback.onFailure(false, false);
            return;
        }

        if (matchResult instanceof MatchResult.ShazamError) {
            MatchResult.ShazamError error = (MatchResult.ShazamError) matchResult;
            String errorMessage = error.getException().getMessage();
            boolean isAuthError = false;
            // An empty message, or one containing MATCH_ATTEMPT_FAILED, is neither logged nor
            // treated as an authorization error. A message containing UNAUTHORIZED marks an auth
            // error and asks for a throttled token refresh.
            if (!TextUtils.isEmpty(errorMessage) && !errorMessage.contains("MATCH_ATTEMPT_FAILED")) {
                SLogger.wu("Shazam recognize error, error: " + error.getException().getMessage());
                if (error.getException().getMessage().contains("UNAUTHORIZED")) {
                    isAuthError = true;
                    AppleTokenManager.refreshTokenThrottled();
                }
            }
            callback.onFailure(true, isAuthError);
            return;
        }

        if (matchResult instanceof MatchResult.ShazamMatched) {
            RecognizeResult recognizeResult = toRecognizeResult((MatchResult.ShazamMatched) matchResult);
            if (recognizeResult == null) {
                SLogger.w("Shazam recognize success but parse fail");
                callback.onFailure(false, false);
            } else {
                SLogger.d("Shazam recognize success, result: " + recognizeResult);
                if (itemInfo == null) {
                    callback.onResult(recognizeResult);
                } else {
                    callback.onResult(recognizeResult);
                }
            }
        }
    }

    /**
     * Only the first match is used. An empty or null match list, or a match with neither an Apple
     * Music ID nor an artwork URL, gives null, which notifyResult reports as a parse failure.
     */
    private static RecognizeResult toRecognizeResult(MatchResult.ShazamMatched matched) {
        List<ShazamMatch> matches = matched.getMatches();
        if (CollectionUtils.isEmpty(matches)) {
            return null;
        }
        ShazamMatch firstMatch = matches.get(0);
        RecognizeResult result = new RecognizeResult();
        result.shazamID = firstMatch.getShazamID();
        result.appleMusicId = firstMatch.getAppleMusicID();
        result.track = firstMatch.getTitle();
        result.artist = firstMatch.getArtist();
        result.isrc = firstMatch.getIsrc();
        result.subtitle = firstMatch.getSubtitle();

        if (firstMatch.getArtworkURL() != null) {
            result.artWorkUrl = firstMatch.getArtworkURL().toString();
        }
        if (firstMatch.getAppleMusicURL() != null) {
            result.appleMusicUrl = firstMatch.getAppleMusicURL().toString();
        }
        // The offset is rounded to the nearest whole value, e.g. 12.6 becomes 13; a match without
        // one keeps the default.
        if (firstMatch.getMatchOffset() != null) {
            result.startOffset = Math.round(firstMatch.getMatchOffset().floatValue());
        }
        if (TextUtils.isEmpty(result.appleMusicId) && TextUtils.isEmpty(result.artWorkUrl)) {
            return null;
        }
        return result;
    }
}
