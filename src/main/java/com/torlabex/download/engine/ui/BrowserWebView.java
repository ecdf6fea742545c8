/*
 * A nested-scrolling WebView that configures itself on construction and reports scroll changes to
 * one optional listener. Both constructors reach the two-argument one, which applies the
 * WebSettings below and turns on cookies, including third-party cookies for this view. Touch
 * handling keeps the scroll offset off zero when a gesture starts at the top.
 */
package com.torlabex.download.engine.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.dalmelia.lib.widget.NestedScrollWebView;

import app.engine.EngineConfig;

public class BrowserWebView extends NestedScrollWebView {

    /**
     * Single listener slot: setOnScrollListener replaces any earlier listener, and null stops
     * forwarding.
     */
    private ScrollListener mScrollListener;

    public BrowserWebView(Context context) {
        this(context, null);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSetting(context, this.getSettings());
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting(Context context, WebSettings settings) {
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        settings.setNeedInitialFocus(false);
        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(true);
        settings.setBlockNetworkLoads(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSupportMultipleWindows(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setSupportZoom(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Geolocation data is kept under an app-private directory, which getDir creates if it does
        // not yet exist.
        settings.setGeolocationDatabasePath(context
                .getDir("private_geolocation", Context.MODE_PRIVATE).getPath());
    }

    private boolean shouldInitYTPlayer(Context context) {
        EngineConfig.engineProxy.prepare();
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the WebView's own scroll handling completes before the listener sees
        // the new offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // On a touch down at or above the top, the view is scrolled to y = 1, so a gesture that
        // starts at the top sees a scroll offset of 1 rather than 0.
        if (evt.getAction() == MotionEvent.ACTION_DOWN && getScrollY() <= 0) {
            scrollTo(0, 1);
        }
        return super.onTouchEvent(evt);
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    public void setOnScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }
}
