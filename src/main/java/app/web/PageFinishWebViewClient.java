/*
 * Base WebViewClient whose page-finished hook only calls the default; subclasses may extend it.
 */
package app.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class PageFinishWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
