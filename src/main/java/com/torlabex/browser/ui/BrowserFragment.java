package com.torlabex.browser.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elrelor.R;
import com.torlabex.browser.ui.view.BrowserTopBarView;
import com.torlabex.browser.ui.view.HomePageView;
import com.torlabex.download.engine.ui.BrowserWebView;
import com.torlabex.download.engine.util.WebsiteMediaManager;

import app.browser.PageEventListener;
import app.web.BaseWebChromeClient;
import app.web.ImageCachingWebViewClient;
import owner.PageOwner;
import store.FavoriteStore;

/**
 * One browser page: the home page of favourite sites until a URL is loaded, then a web view whose
 * clients block ads, keep cookies, collect the page's images and record the history.
 */
public class BrowserFragment extends BaseBrowserFragment implements PageEventListener, PageOwner {
    private HomePageView homePageView;
    private BrowserWebView webView;
    private BrowserTopBarView topBarView;
    private String pendingUrl;
    private BaseWebChromeClient chromeClient;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        homePageView = new HomePageView(inflater.getContext());
        homePageView.setOwner(this);
        webView = new BrowserWebView(inflater.getContext());
        webView.setVisibility(View.GONE);
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(homePageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new ImageCachingWebViewClient(this) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                updateTitle(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateTitle(view.getTitle());
                FavoriteStore.addHistory(view.getContext(), url, view.getTitle());
            }
        });
        chromeClient = new BaseWebChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateTitle(title);
                WebsiteMediaManager.putPageTitle(view.getUrl(), title);
            }
        };
        webView.setWebChromeClient(chromeClient);
        if (pendingUrl != null) {
            loadUrl(pendingUrl);
        }
        return root;
    }

    /** The file chooser's result (request code 1000), handed on to the page that asked. */
    public void onFileChooserResult(int resultCode, Intent data) {
        if (chromeClient != null) {
            chromeClient.onFileChooserResult(resultCode, data);
        }
    }

    public void setTopBar(BrowserTopBarView topBarView) {
        this.topBarView = topBarView;
        topBarView.attachBrowseFragment(this);
    }

    /** Opens the address (a bare host gets https://); an empty one shows the home page. */
    public void loadUrl(String url) {
        if (webView == null) {
            pendingUrl = url;
            return;
        }
        pendingUrl = null;
        if (TextUtils.isEmpty(url)) {
            showHome();
            return;
        }
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        homePageView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
        updateTitle(url);
    }

    public void showHome() {
        if (webView != null) {
            webView.stopLoading();
            webView.setVisibility(View.GONE);
            homePageView.setVisibility(View.VISIBLE);
        }
        updateTitle(getString(R.string.browser_address_hint));
    }

    public boolean isHomeShown() {
        return homePageView == null || homePageView.getVisibility() == View.VISIBLE;
    }

    private void updateTitle(String title) {
        if (topBarView != null && !TextUtils.isEmpty(title)) {
            topBarView.setTitle(title);
        }
    }

    public String getUrl() {
        return webView == null || isHomeShown() ? null : webView.getUrl();
    }

    public String getPageTitle() {
        return webView == null ? null : webView.getTitle();
    }

    public boolean canGoBack() {
        return !isHomeShown() && webView.canGoBack();
    }

    public void goBack() {
        if (canGoBack()) {
            webView.goBack();
        } else {
            showHome();
        }
    }

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    public void goForward() {
        if (canGoForward()) {
            homePageView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.goForward();
        }
    }

    public void refresh() {
        if (!isHomeShown()) {
            webView.reload();
        }
    }

    @Override
    public String getCurrentUrl() {
        return getUrl();
    }

    @Override
    public void onPageError(WebResourceError error) {
        updateTitle(String.valueOf(error.getDescription()));
    }

    @Override
    public void onHistoryUpdated(String url) {
        updateTitle(url);
    }

    @Override
    boolean handleBackKey(KeyEvent keyEvent) {
        if (homePageView != null && homePageView.isEditMode()) {
            homePageView.exitEditMode();
            return true;
        }
        if (!isHomeShown()) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        homePageView = null;
        super.onDestroyView();
    }
}
