/*
 * Hosts a web view that loads a search page for the host's query and handles some result links
 * inside the app. reload posts a message to a main-thread handler, which loads the search URL once
 * the web view is bound. The web view client then tracks progress, hands YouTube links to an
 * in-app launcher, scrolls the first finished page down once, and afterwards turns page scrolls
 * into calls on the hosting activity. A banner ad is loaded into its container after the first
 * layout and is paused, resumed and destroyed with the fragment. onDestroyView cancels pending
 * loads, destroys the ad and releases the web view, after which isReady returns false.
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
import android.widget.ProgressBar;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.app.youtube.search.ui.YTWebSearchResultActivity;
import com.google.android.gms.ads.AdView;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.ui.BrowserWebView;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DensityUtils;

import config.RemoteConfig;
import launcher.ActivityLauncher;
import res.LayoutIds;
import p3.ViewIds;

public class YTWebSearchFragment extends BaseSearchFragment {
    private BrowserWebView webView;
    private ViewGroup progressContainer;
    private ProgressBar progressBar;
    private ViewGroup adContainer;

    /**
     * When true, the first finished page is scrolled down by a fixed height; once false, each
     * later page finish installs the scroll listener instead. onViewCreated sets it to false when
     * the config reports review mode.
     */
    private boolean needsScroll = true;
    // Loads the search page, retrying until the web view is bound
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1010 is the only one handled. reload posts it after 100 ms, each retry waits
            // 50 ms, and onDestroyView removes any message still pending.
            if (msg.what == 1010) {
                if (webView != null) {
                    webView.loadUrl(DownloadUtils.buildSearchUrl(getContext(), queryFromHost()));
                } else {
                    handler.sendEmptyMessageDelayed(1010, 50);
                }
            }
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup host, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_yt_web_search, host, false);
    }

    @Override
    public boolean isReady() {
        return webView != null;
    }

    @Override
    public void reload() {
        handler.sendEmptyMessageDelayed(1010, 100);
    }

    private void bindViews(View contentView) {
        webView = contentView.findViewById(ViewIds.webView);
        progressContainer = contentView.findViewById(ViewIds.loadingView);
        progressBar = contentView.findViewById(ViewIds.progressBar);
        adContainer = contentView.findViewById(ViewIds.adContainer);
    }

    public boolean handleBackKey(KeyEvent event) {
        if (webView == null) {
            return false;
        }
        // Back steps through the web view's own history first. It returns false, leaving back to
        // the caller, when there is nothing to go back to or the web view has been released.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Start time for the 10-second cap on the progress overlay in onProgressChanged.
        final long startTime = System.currentTimeMillis();
        bindViews(view);
        needsScroll = !Framework.getConfig().isReview();

        // 使用setWebViewClient方法
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A request without a URL falls back to the web view's current URL before the
                // shared check below.
                return shouldOverrideUrlLoading(view, request.getUrl() != null ? request.getUrl().toString() : view.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SLogger.d("Search result url, url:" + url);
                // Returning true stops the web view from navigating because the link was handed to
                // the in-app launcher; false lets the page load normally.
                if (shouldPlayInApp(url)) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Only one page finish does the scroll, and its height is 56 or 40 dp depending
                // only on supportYTSearch.
                if (needsScroll) {
                    int scrollHeight;
                    if (Framework.getConfig().supportYTSearch()) {
                        scrollHeight = 56;
                    } else {
                        scrollHeight = 40;
                    }
                    webView.scrollTo(0, DensityUtils.dp2px(getContext(), scrollHeight));
                    needsScroll = false;
                } else {
                    // Runs again on each later page finish, setting the web view's scroll listener
                    // each time.
                    setupScrollListener();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The overlay hides when loading completes or 10 s after view creation, whichever
                // comes first. For example, a page stuck at 70% after 12 s hides the overlay, and
                // the check below then shows the bar again at 70.
                if (newProgress == 100 || (System.currentTimeMillis() - startTime) >= 10000L) {
                    if (progressContainer != null) {
                        progressContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
                if (progressBar != null) {
                    if (newProgress < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            }
        });

        // The first load is queued here only when query is empty.
        if (TextUtils.isEmpty(query)) {
            reload();
        }
        loadBannerAd();
    }

    private void loadBannerAd() {
        if (Framework.getConfig().isAdEnabled() && canShowAd() && FeatureSwitchUtils.isEligible()) {
            // Waits for the first layout so the container has a measured width to size the banner.
            // The listener removes itself, so the ad loads only once.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (adContainer != null) {
                        adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        AdUtil.loadBannerAd(getContext(), adContainer, AdConstants.AdUnit.PAGE_BANNER_NORMAL, adContainer.getWidth());
                    }
                }
            });
        }
    }

    private boolean canShowAd() {
        boolean canShow = true;
        // Only when isFakeStatus is true and isYTBDownloadSupport is false does a remote flag
        // decide, defaulting to false; in every other case ads may show.
        if (Framework.getConfig().isFakeStatus() && !Framework.getConfig().isYTBDownloadSupport()) {
            canShow = RemoteConfig.getBoolean(getContext(), false, "admob", "show_in_google_search");
        }
        return canShow;
    }

    private boolean shouldPlayInApp(String url) {
        if (!DownloadUtils.isYoutubeUrl(url)) {
            return false;
        }
        // A link counts as played in the app only when play support is on and
        // ActivityLauncher.launch reports success; otherwise the web view loads it itself.
        if (Framework.getConfig().isYTBPlaySupport()) {
            if (!ActivityLauncher.launch(getContext(), url)) {
                return false;
            }
            SLogger.d("Play google search url, url:" + url);
            return true;
        } else {
            return false;
        }
    }

    private void onScrolled(int x, int y, int oldX, int oldY) {
        if (getContext() != null) {
            // Movement of 10 dp or less is ignored. A larger increase in y calls showActivityBar
            // and a larger decrease calls hideActivityBar. For example, with a 20 px threshold, y
            // moving from 100 to 160 gives an offset of 60, so showActivityBar runs.
            int dragThreshold = DensityUtils.dp2px(getContext(), 10);
            int yOffset = y - oldY;
            if (Math.abs(yOffset) > dragThreshold) {
                if (yOffset > 0) {
                    showActivityBar();
                } else {
                    hideActivityBar();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pending load messages are removed first. Once releaseWebView sets the field to null, a
        // remaining message would keep re-posting itself every 50 ms.
        handler.removeMessages(1010);
        if (Framework.getConfig().isAdEnabled()) {
            AdView adView = findAdView();
            if (adView != null) {
                AdUtil.destroyAdView(adView);
            }
        }
        releaseWebView(webView);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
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
            // The ad resumes only when the shared player is not playing a video.
            if (!MediaPlayer.getInstance().isCurrentlyPlayingVideo()) {
                AdView adView = findAdView();
                if (adView != null) {
                    adView.resume();
                }
            }
        }
    }

    private AdView findAdView() {
        // Only the container's first child is checked, and it is returned only if it is an AdView.
        if (adContainer != null && adContainer.getChildCount() > 0) {
            View adViewWrapper = adContainer.getChildAt(0);
            if (adViewWrapper instanceof AdView) {
                return (AdView) adViewWrapper;
            }
        }
        return null;
    }

    private void releaseWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            // The view stops loading, loads blank content and clears its history before it is
            // destroyed and detached from its parent. The field is set to null even when a step
            // throws, so handleBackKey and isReady then see no web view.
            webView.stopLoading();
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            webView.destroy();
            ViewGroup parentView = (ViewGroup) webView.getParent();
            if (parentView != null) {
                parentView.removeView(webView);
            }
        } catch (Exception ex) {
            SLogger.e("release webView error", ex);
        }
        this.webView = null;
    }

    private void setupScrollListener() {
        // Passes the current and previous offsets from each scroll on to onScrolled.
        webView.setOnScrollListener((x, y, oldX, oldY) -> {
            onScrolled(x, y, oldX, oldY);
        });
    }

    private void showActivityBar() {
        // Acts only when the host is YTWebSearchResultActivity, where it calls that activity's
        // hideLoading.
        if (getActivity() instanceof YTWebSearchResultActivity) {
            ((YTWebSearchResultActivity) getActivity()).hideLoading();
        }
    }

    private void hideActivityBar() {
        if (getActivity() instanceof YTWebSearchResultActivity) {
            ((YTWebSearchResultActivity) getActivity()).showLoading();
        }
    }
}
