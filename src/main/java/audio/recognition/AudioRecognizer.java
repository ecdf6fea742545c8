/*
 * Declares initialisation, readiness check, fingerprint retrieval and release for an audio
 * recognizer.
 */
package audio.recognition;

import com.acrcloud.rec.ACRCloudConfig;

public interface AudioRecognizer {
    boolean init(ACRCloudConfig config);

    void release();

    boolean isReady();

    byte[] getFingerprint();
}
