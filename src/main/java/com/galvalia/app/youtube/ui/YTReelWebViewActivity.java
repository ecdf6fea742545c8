/*
 * Plays short videos in a full-screen WebView and lets the user download the one on screen. The
 * start address comes from buildUrl and may carry an anchor video id. While pages and resources
 * load, the WebViewClient pulls video ids from shorts page URLs and thumbnail requests and pushes
 * them into a two-entry UrlHistory. The download button takes the newest id, fills it into
 * ApiUrls' shorts format and passes the result to DownloadUtils. The chrome client hides the
 * loading mask and drives the progress bar, and the first finished page gets script that hides the
 * top bar and presses the unmute control.
 */
package com.galvalia.app.youtube.ui;

import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;
import app.base.ToolbarBaseActivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galvalia.app.youtube.api.model.YTReelAnchor;
import com.torlabex.download.engine.ui.BrowserWebView;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.EncodeUtils;
import toast.ToastUtils;
import api.ApiUrls;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YTReelWebViewActivity extends ToolbarBaseActivity {
    // Keeps the most recently seen video ids, at most two
    private static class UrlHistory {
        private final LinkedList<String> urls = new LinkedList<>();

        /**
         * Re-adding an id moves it to the end instead of storing it twice, and a full list drops
         * its oldest entry first. With [a, b], adding c gives [b, c]; adding b then gives [c, b].
         * A null id is stored like any other.
         */
        public void add(String url) {
            if (urls.contains(url)) {
                urls.remove(url);
            }
            if (urls.size() == 2) {
                urls.poll();
            }
            urls.offer(url);
        }

        // the most recent id: the short now on screen
        public String pop() {
            // Reads without removing, so repeated downloads reuse the same id until a newer one
            // arrives. An empty history yields null.
            return urls.peekLast();
        }
    }

    private BrowserWebView webView;
    private ViewGroup container;
    private ProgressBar progressBar;
    private View downloadView;
    private View downloadButton;
    private View backButton;

    /**
     * Set just before the first load; the mask is hidden once 8000 ms have passed since this
     * moment.
     */
    private long startTime;
    /**
     * Stays true until the first onPageFinished, so the injected scripts run only once.
     */
    private boolean autoPlay = true;
    private UrlHistory urlHistory = new UrlHistory();

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityReelWebView);

        bindViews();
        String url = buildUrl();
        startTime = System.currentTimeMillis();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The mask goes away at full progress or after 8 seconds. The elapsed time is
                // checked only inside this callback, that is, when progress changes.
                if (newProgress == 100 || System.currentTimeMillis() - startTime >= 8000) {
                    if (container != null) {
                        hideContainer();
                    }
                }

                // The bar stays visible below 100 and hides at completion.
                progressBar.setVisibility((newProgress != 100) ? View.VISIBLE : View.GONE);
                progressBar.setProgress(newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The download button is revealed only after a page has finished loading.
                downloadView.setVisibility(View.VISIBLE);

                if (autoPlay) {
                    // Each script acts only when exactly one element of its class exists; with any
                    // other count it does nothing.
                    String hideIconCallback = "var iconItem = document.getElementsByClassName(\"mobile-topbar-header\");\n" +
                            "if (iconItem && iconItem.length == 1) {\n" +
                            "    iconItem[0].style.display='none';\n" +
                            "}";
                    webView.evaluateJavascript(hideIconCallback, null);

                    String unmuteCallback = "var unmuteItem = document.getElementsByClassName(\"ytp-unmute-icon\");\n" +
                            "if (unmuteItem && unmuteItem.length == 1) {\n" +
                            "    unmuteItem[0].click();\n" +
                            "}";
                    webView.evaluateJavascript(unmuteCallback, null);
                    autoPlay = false;
                }

                // For a shorts page, the id is the text after "shorts/" up to the next ?, / or
                // end. A URL ending in shorts/abc123?x=1 yields abc123.
                if (url.contains("shorts/")) {
                    String videoId = extractGroup(url, "shorts/(.*?)(?:\\?|/|$)");
                    urlHistory.add(videoId);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Thumbnail requests reveal the id of the video being shown
                if (url.contains("com/vi/") && (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".webp"))) {
                    String videoId = extractGroup(url, "");
                    urlHistory.add(videoId);
                }
                // Returning the default result lets WebView fetch the resource normally; this hook
                // only observes the URLs.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads in this same WebView, so the user stays on this screen
                // and the id tracking sees each new page.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(url);
    }

    private void bindViews() {
        webView = findViewById(ViewIds.webView);
        container = findViewById(ViewIds.loadingMask);
        progressBar = findViewById(ViewIds.progressBar);
        downloadView = findViewById(ViewIds.downloadBtn);
        downloadButton = findViewById(ViewIds.downloadBtn);
        backButton = findViewById(ViewIds.backBtn);

        downloadButton.setOnClickListener(this::onDownloadClick);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void hideContainer() {
        container.setVisibility(View.GONE);
    }

    /**
     * Returns the first capture group of the first match. It returns null for empty input or when
     * nothing matches, and it compiles the pattern on every call.
     */
    private static String extractGroup(String input, String regex) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Without an anchor, a decoded fixed address is used. With one, the decoded text is a format
     * whose placeholder takes the anchor's video id.
     */
    private String buildUrl() {
        YTReelAnchor anchor = (YTReelAnchor) getIntent().getSerializableExtra("anchor");
        if (anchor == null) {
            return new String(EncodeUtils.decode(""));
        } else {
            return String.format(new String(EncodeUtils.decode("")), anchor.videoId);
        }
    }

    private void onDownloadClick(View view) {
        downloadCurrent();
    }

    private void onBackClick(View view) {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    private void downloadCurrent() {
        // Takes the newest id seen, from the short last shown or whose thumbnail was last
        // requested.
        String videoId = urlHistory.pop();
        // An empty or null id means no short has been seen yet, so a toast is shown instead of
        // starting a download.
        if (TextUtils.isEmpty(videoId)) {
            ToastUtils.makeText(Framework.getContext(), StringRes.noVideoId).show();
            return;
        }

        String url = String.format(ApiUrls.getShortsUrlFormat(), videoId);
        DownloadUtils.startVideoAppDownload(getContext(), url, true);
    }
}
