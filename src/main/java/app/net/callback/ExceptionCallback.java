/*
 * Defines an exception callback, with a nested implementation that discards every exception it is
 * given.
 */
package app.net.callback;

public interface ExceptionCallback {
    void onException(Exception e);

    class NoOpExceptionCallback implements ExceptionCallback {
        @Override
        public void onException(Exception e) {
            // Intentionally ignores the exception.
        }
    }
}
