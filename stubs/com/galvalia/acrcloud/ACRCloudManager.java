package com.galvalia.acrcloud;

import java.io.File;

/**
 * Stand-in for the ACRCloud SDK (song recognition by an outside service and the microphone; neither
 * is rebuilt): there is no recognition service here, so each request fails with an error code the
 * caller can tell apart (-1: no microphone, 1: the file can't be read, 2: no recognition service).
 */
public final class ACRCloudManager {

    public interface RecognizeListener {
        void onSuccess(ACRCloudModel model);

        void onFailure(int code, String msg);
    }

    private static final ACRCloudManager INSTANCE = new ACRCloudManager();

    private ACRCloudManager() {
    }

    public static ACRCloudManager getInstance() {
        return INSTANCE;
    }

    public void startRecognize(RecognizeListener listener) {
        listener.onFailure(-1, "no microphone recognition in this build");
    }

    public void stopRecognize() {
    }

    public void recognizeFile(String path, RecognizeListener listener) {
        if (path == null || !new File(path).canRead()) {
            listener.onFailure(1, "cannot read file: " + path);
            return;
        }
        listener.onFailure(2, "no recognition service in this build");
    }
}
