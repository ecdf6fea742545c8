package app.browser;

import android.webkit.WebResourceError;

/**
 * What the browser's web clients tell the page that hosts them.
 */
public interface PageEventListener {
    /** The address of the page being shown (the page that an image request belongs to). */
    String getCurrentUrl();

    void onPageError(WebResourceError error);

    void onHistoryUpdated(String url);
}
