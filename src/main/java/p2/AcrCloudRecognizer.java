/*
 * Adapts the shared ACRCloudManager singleton to the Recognizer interface. setCallback starts a
 * recognition that is logged as coming from the microphone, while sync recognizes a local file by
 * its path. Both turn each ACRCloudModel into a RecognizeResult through convertModel before
 * calling the RecognizeCallback. cancel stops recognition on the manager, and isEnabled reads a
 * remote configuration flag.
 */
package p2;

import config.RemoteConfig;

import api.ApiUrls;

import android.content.Context;
import android.text.TextUtils;

import com.galvalia.acrcloud.ACRCloudManager;
import com.galvalia.acrcloud.ACRCloudModel;
import com.galvalia.music.base.identify.RecognizeResult;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

import app.music.metadata.RecognizeCallback;
import app.music.metadata.Recognizer;

public class AcrCloudRecognizer implements Recognizer {

    /**
     * Package-visible entry point that only delegates to convertModel.
     */
    static RecognizeResult toRecognizeResult(ACRCloudModel model) {
        return convertModel(model);
    }

    /**
     * Copies track, artist, duration, start offset, ISRC, video ID and Spotify ID field by field
     * into a new RecognizeResult.
     */
    private static RecognizeResult convertModel(ACRCloudModel model) {
        RecognizeResult result = new RecognizeResult();
        result.track = model.getTrack();
        result.artist = model.getArtist();
        // TextUtils.isEmpty is true for both null and "", so artWorkUrl stays at its default
        // unless a video ID is present. If one is present, it is substituted into the thumbnail
        // URL format.
        if (!TextUtils.isEmpty(model.getYTVideoId())) {
            result.artWorkUrl = String.format(ApiUrls.getThumbnailUrlFormat(), model.getYTVideoId());
        }
        result.duration = model.durationInMs;
        result.startOffset = model.playOffsetInMs;
        result.isrc = model.isrc;
        result.ytVideoId = model.getYTVideoId();
        result.spotifyId = model.getSpotifyId();
        return result;
    }

    @Override
    public void setCallback(RecognizeCallback callback) {
        // Each call starts a new recognition on the shared manager. After the callback runs on
        // success or failure, cancel() is invoked.
        ACRCloudManager.getInstance().startRecognize(new ACRCloudManager.RecognizeListener() {
            @Override
            public void onSuccess(ACRCloudModel model) {
                callback.onResult(toRecognizeResult(model));
                cancel();
                SLogger.du("recognize music success", "source", "microphone", "type", "acrcloud");
            }

            @Override
            public void onFailure(int code, String msg) {
                // The first flag is always true here, whatever the error code; the file path below
                // derives it from the code instead.
                callback.onFailure(true, false);
                cancel();
                SLogger.wu("recognize music fail", "source", "microphone", "type", "acrcloud", "error", msg);
            }
        });
    }

    @Override
    public void cancel() {
        ACRCloudManager.getInstance().stopRecognize();
    }

    @Override
    public void sync(Context context, MusicItemInfo musicItemInfo, RecognizeCallback callback) {
        // Unlike setCallback, no cancel follows a result here, and the listener reports once per
        // outcome.
        ACRCloudManager.getInstance().recognizeFile(musicItemInfo.getLocalFilePath(), new ACRCloudManager.RecognizeListener() {
            @Override
            public void onSuccess(ACRCloudModel model) {
                callback.onResult(toRecognizeResult(model));
                SLogger.du("recognize music success", "source", "file", "type", "acrcloud");
            }

            @Override
            public void onFailure(int code, String msg) {
                // Example: a code of 0 or a negative code passes false, and a code of 3 passes
                // true.
                callback.onFailure(code > 0, false);
                SLogger.wu("recognize music fail", "source", "file", "type", "acrcloud", "error", msg);
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return RemoteConfig.getBoolean(Framework.getContext(), true, "music", "acrcloud_enabled");

    }
}
