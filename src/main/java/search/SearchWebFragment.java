/*
 * Shows search results for the host's query in a WebView, with a progress bar, a loading ad
 * overlay and an optional banner ad. reload posts message 1010 to a main-looper handler. The
 * handler builds the URL from the host's current query and loads it once the WebView is bound,
 * retrying every 50 ms until then. onViewCreated wires the WebView clients and triggers the first
 * load, and onDestroyView cancels pending loads and tears the WebView down. Navigations to URLs
 * accepted by DownloadUtils.isYoutubeUrl can be handed to an activity launcher instead of the
 * WebView.
 */
package search;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.google.android.gms.ads.AdView;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

public class SearchWebFragment extends BaseSearchFragment {
    private WebView webView;
    private ProgressBar progressBar;
    private ViewGroup adContainer;
    private ViewGroup bannerContainer;
    private Handler handler;
    /**
     * True until the first page finishes, so the initial scroll offset is applied only once; reset
     * from the review flag in onViewCreated.
     */
    private boolean firstLoad;

    public SearchWebFragment() {
        super();
        firstLoad = true;
        // The handler runs on the main looper, so loadUrl happens on the UI thread whichever
        // thread called reload.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1010) {
                    if (webView != null) {
                        // The query is read from the host at load time, not from the query field,
                        // so the latest host text is used.
                        String url = DownloadUtils.buildSearchUrl(getContext(), queryFromHost());
                        webView.loadUrl(url);
                    } else {
                        // The WebView is not bound yet, so the same message is retried in 50 ms;
                        // onDestroyView removes it, which ends the loop.
                        handler.sendEmptyMessageDelayed(1010, 50);
                    }
                }
            }
        };
    }

    private void bindViews(View contentView) {
        webView = contentView.findViewById(p3.ViewIds.webView);
        adContainer = contentView.findViewById(p3.ViewIds.adContainer);
        progressBar = contentView.findViewById(p3.ViewIds.progressBar);
        bannerContainer = contentView.findViewById(p3.ViewIds.bannerContainer);
    }

    private boolean shouldShowAds() {
        // Ads are suppressed only when isFakeStatus is true, YTB download is unsupported and the
        // remote flag admob/show_in_google_search is false (its default); every other combination
        // shows them.
        if (Framework.getConfig().isFakeStatus() && !Framework.getConfig().isYTBDownloadSupport()) {
            if (!config.RemoteConfig.getBoolean(getContext(), false, new String[]{"admob", "show_in_google_search"})) {
                return false;
            }
        }

        return true;
    }

    private AdView findAdView() {
        if (this.bannerContainer != null && this.bannerContainer.getChildCount() > 0) {
            View child = this.bannerContainer.getChildAt(0);
            // The banner is expected as the container's first child; anything else counts as no
            // ad.
            if (child != null && child instanceof AdView) {
                return (AdView) child;
            }
        }

        return null;
    }

    private void loadBannerAdWhenLaidOut() {
        // Needs ads enabled, shouldShowAds and FeatureSwitchUtils.isEligible; otherwise no layout
        // listener is added.
        if (!Framework.getConfig().isAdEnabled() || !shouldShowAds() || !FeatureSwitchUtils.isEligible()) {
            return;
        }

        // Waits for a layout pass so that bannerContainer.getWidth() reports the measured width
        // passed with the ad request.
        this.bannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (bannerContainer != null && ThreadUtils.isActivityAlive(getContext())) {
                    // The listener removes itself only when it actually loads; if the activity is
                    // gone it stays registered and checks again on the next layout.
                    bannerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    AdUtil.loadBannerAd(getContext(), bannerContainer, AdConstants.AdUnit.PAGE_BANNER_NORMAL, bannerContainer.getWidth());
                }
            }
        });
    }

    private boolean handleYoutubeUrl(String url) {
        if (!DownloadUtils.isYoutubeUrl(url)) return false;
        // Returns true only when the URL matches, playback is supported and the launcher accepts
        // the URL; any false result lets the WebView load the URL itself.
        if (!Framework.getConfig().isYTBPlaySupport()) {
            return false;
        }

        if (!launcher.ActivityLauncher.launch(getContext(), url)) {
            return false;
        }

        SLogger.d("Play google search url, url:" + url);
        return true;
    }

    private void releaseWebView(WebView webView) {
        if (webView == null) return;
        // The order is: stop the load, blank the page, drop history and child views, destroy, then
        // detach from the parent. Failures are logged, and the field is cleared either way.
        try {
            webView.stopLoading();
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            webView.destroy();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        } catch (Exception e) {
            SLogger.e("release webView error", e);
        }
        this.webView = null;
    }

    @Override
    public boolean isReady() {
        // Ready only while the WebView is bound, so BaseSearchFragment.setQuery ignores calls made
        // before onViewCreated or after onDestroyView.
        return webView != null;
    }

    /**
     * Returns true when the key was consumed by going back in the WebView history; false lets the
     * caller handle back.
     */
    public boolean handleBackKey(KeyEvent event) {
        if (webView == null) return false;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        if (Framework.getConfig().isAdEnabled()) {
            AdView adView = findAdView();
            if (adView != null) {
                AdUtil.destroyAdView(adView);
            }
        }

        // Pending loads are dropped before the release; otherwise the handler would find webView
        // null and re-post itself every 50 ms.
        handler.removeMessages(1010);
        releaseWebView(webView);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed with the fragment lifecycle when ads are enabled.
        if (Framework.getConfig().isAdEnabled()) {
            AdView adView = findAdView();
            if (adView != null) {
                adView.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Framework.getConfig().isAdEnabled()) {
            AdView adView = findAdView();
            if (adView != null) {
                adView.resume();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        long startMs = System.currentTimeMillis();
        bindViews(view);

        // Review mode skips the initial scroll.
        this.firstLoad = !Framework.getConfig().isReview();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Falls back to the view's current URL when the request has none, then uses the
                // same logic as the string overload.
                return shouldOverrideUrlLoading(view, request.getUrl() != null ? request.getUrl().toString() : view.getUrl());
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SLogger.d("Search result url, url:" + url);
                if (handleYoutubeUrl(url)) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Returning true cancels the WebView navigation because the launcher has taken
                    // the URL; the progress bar is hidden since no page will load.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (firstLoad) {
                    // The scroll offset in dp is 16 + 24 = 40, or 56 when supportYTSearch is on;
                    // dp2px converts it to pixels, so 40 dp is 120 px at density 3.
                    int scrollPixels = 16 + 24;
                    if (Framework.getConfig().supportYTSearch()) {
                        scrollPixels += 16;
                    }
                    webView.scrollTo(0, DensityUtils.dp2px(getContext(), scrollPixels));
                    firstLoad = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The ad overlay is hidden once progress reaches 100 or 10 seconds have passed
                // since onViewCreated started, whichever comes first.
                if (newProgress == 100 || (System.currentTimeMillis() - startMs) >= 10000) {
                    if (adContainer != null) {
                        adContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // Any progress below 100 shows the bar again with the current value.
                if (progressBar != null && newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

        });

        // Loads here only while no query is stored; setQuery stores a query only when it also
        // starts a load itself.
        if (TextUtils.isEmpty(query)) {
            reload();
        }

        loadBannerAdWhenLaidOut();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(res.LayoutIds.searchWebFragment, container, false);
    }

    @Override
    public void reload() {
        // Each call queues one more load 100 ms out, and earlier pending messages are not removed.
        handler.sendEmptyMessageDelayed(1010, 100);
    }
}
