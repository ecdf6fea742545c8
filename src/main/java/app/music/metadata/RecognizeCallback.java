/*
 * Receives one recognition outcome: a result, or a failure with two flags.
 */
package app.music.metadata;

import com.galvalia.music.base.identify.RecognizeResult;

public interface RecognizeCallback {
    void onResult(RecognizeResult result);

    void onFailure(boolean fileNotExits, boolean enableParticipate);
}
