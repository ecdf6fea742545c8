/*
 * Adds failure and readiness callbacks to the downloader listener. The nested class answers every
 * callback with nothing, so code that is handed no callback can still call each method without
 * null checks.
 */
package app.engine;

import downloader.Downloader;

public interface EngineCallback extends Downloader.Listener {

    void onFailed(String error);

    void onReady();

    class EmptyEngineCallback implements EngineCallback {

        @Override
        public void onFailed(String error) {
            // no-op
        }

        @Override
        public void onReady() {
            // no-op
        }

        @Override
        public void onSuccess(String file) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onException(Throwable t) {

        }

        @Override
        public void onProgress(int progress) {

        }
    }
}
