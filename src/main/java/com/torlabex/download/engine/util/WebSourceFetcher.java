/*
 * Loads a URL in a single hidden WebView with images blocked, and reads the page's HTML back
 * through a JavaScript bridge until the callback can extract data from it. The data is then
 * delivered once. A singleton holds the WebView, the current callback and its URL, and each
 * fetchSource replaces both, so a newer request takes over the result. Control flows like this:
 * fetchSource posts a load to the UI thread, and onPageFinished sends MSG_FETCH_SOURCE. The
 * handler runs script that calls showSource, and handleSource, on a TaskExecutor thread, either
 * delivers data or polls again 500 ms later, giving up with null after 20 seconds.
 */
package com.torlabex.download.engine.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlabex.download.engine.ui.BrowserWebView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.io.ByteArrayInputStream;

public class WebSourceFetcher {
    private static final int MSG_FETCH_SOURCE = 20001;

    private static WebSourceFetcher instance;
    private BrowserWebView webView;
    private WebSourceCallback callback;
    private String pendingUrl;
    /**
     * Static and set at each fetchSource, after the callback is stored. While it is still 0,
     * handleSource gives up at once instead of polling.
     */
    private static long lastFetchTime;

    public static WebSourceFetcher getInstance() {
        if (instance == null) {
            synchronized (WebSourceFetcher.class) {
                // Checked again inside the lock so two racing callers cannot create two instances.
                if (instance == null) {
                    instance = new WebSourceFetcher();
                }
            }
        }
        return instance;
    }

    private WebSourceFetcher() {
    }

    public interface WebSourceCallback {
        /**
         * Returning true for a finished page URL skips the poll that onPageFinished would start.
         */
        boolean isSourceReady(String requestUrl);

        /**
         * Receives the page's inner HTML, not a URL. A non-null return ends the fetch with that
         * value.
         */
        Object getCachedSource(String requestUrl);

        /**
         * Called for each non-CSS resource request the page makes. Any exception it throws is
         * ignored.
         */
        void onRequestUrl(String requestUrl);

        /**
         * Called once per completed fetch, with the fetched URL and either the extracted data or
         * null on timeout.
         */
        void onSourceReady(String fetchedUrl, Object extractedData);
    }

    /**
     * Stubs out only onRequestUrl, so subclasses still implement the other three methods.
     */
    public static abstract class SimpleWebSourceCallback implements WebSourceCallback {
        @Override
        public void onRequestUrl(String requestUrl) {
        }
    }

    // Asks the page to hand its HTML back through the JavaScript bridge
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FETCH_SOURCE) {
                // A message that arrives before any WebView exists does nothing.
                if (webView != null) {
                    // The script calls showSource on the bridge registered as "javaSyncObj" in
                    // initWebView.
                    webView.evaluateJavascript("javascript:window.javaSyncObj.showSource(document.getElementsByTagName('html')[0].innerHTML);", null);
                }
            }
        }
    };

    public final class JsBridge {
        private void handleSource(String html) {
            // With no callback, because it was already delivered or never set, polling stops
            // silently.
            if (callback == null) return;

            Object data = callback.getCachedSource(html);
            if (data != null) {
                deliverResult(data);
                return;
            }

            // Keep polling the page for up to 20 seconds after the fetch started
            if (lastFetchTime != 0 && System.currentTimeMillis() - lastFetchTime < 20 * 1000) {
                // Any queued poll is removed first, so at most one is pending at a time.
                handler.removeMessages(MSG_FETCH_SOURCE);
                handler.sendEmptyMessageDelayed(MSG_FETCH_SOURCE, 500L);
            } else {
                SLogger.e("Cant obtain data by WebView");
                deliverResult(null);
            }
        }

        private void deliverResult(Object data) {
            WebSourceCallback cb;
            String url;
            // The callback and URL are read under the lock, so the pair handed to onSourceReady
            // always belongs to one request.
            synchronized (WebSourceFetcher.this) {
                cb = callback;
                url = pendingUrl;
            }
            if (cb != null) {
                handler.removeMessages(MSG_FETCH_SOURCE);
                cb.onSourceReady(url, data);
            }
            synchronized (WebSourceFetcher.this) {
                // If a newer fetchSource replaced the callback during delivery, its state and its
                // page load are left alone.
                if (callback != cb) return;
                callback = null;
                pendingUrl = null;
                stopFetch();
            }
        }

        @JavascriptInterface
        public void showSource(String html) {
            // Bridge methods run on a WebView background thread, and the work is handed to
            // TaskExecutor from there.
            TaskExecutor.execute(() -> handleSource(html));
        }
    }

    private void loadUrlInWebView(String url) {
        // Reuses the existing WebView after stopping its current load, or builds one on first use.
        initWebView();
        webView.onResume();
        webView.loadUrl(url);
    }

    private void stopLoading() {
        if (webView != null) webView.stopLoading();
    }

    public void initWebView() {
        // Once the WebView exists, a second call only stops loading and never re-registers the
        // bridge or the client.
        if (webView != null) {
            webView.stopLoading();
            return;
        }
        // Created with the context from Framework rather than an activity.
        webView = new BrowserWebView(Framework.getContext());
        WebSettings settings = webView.getSettings();
        // Images are neither loaded nor fetched, so only the page markup and scripts are
        // downloaded.
        settings.setLoadsImagesAutomatically(false);
        settings.setBlockNetworkImage(true);

        webView.addJavascriptInterface(new JsBridge(), "javaSyncObj");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (callback != null && !callback.isSourceReady(url)) {
                    handler.removeMessages(MSG_FETCH_SOURCE);
                    handler.sendEmptyMessage(MSG_FETCH_SOURCE);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String reqUrl = request.getUrl().toString();

                // Stylesheets are answered with an empty body
                if (reqUrl.contains(".css")) {
                    // Any URL containing ".css" gets an empty body instead of going to the
                    // network.
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
                }

                if (callback != null && !TextUtils.isEmpty(reqUrl)) {
                    try {
                        callback.onRequestUrl(request.getUrl().toString());
                    } catch (Exception e) {
                    }
                }
                // Every other request proceeds normally.
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    public void fetchSource(String url, WebSourceCallback cb) {
        synchronized (this) {
            this.pendingUrl = url;
            this.callback = cb;
            // WebView calls must run on the UI thread, so the load is posted there while the new
            // state is set under the lock.
            ThreadUtils.runOnUiThread(() -> loadUrlInWebView(url));
        }
        lastFetchTime = System.currentTimeMillis();
    }

    public void stopFetch() {
        // Only stops the current load, and the WebView is kept for the next fetch.
        ThreadUtils.runOnUiThread(() -> stopLoading());
    }
}
