/*
 * Runs a web login flow. It loads the "loginUrl" extra in a JavaScript WebView, saves cookies for
 * each navigated URL, and after every navigation or finished page asks CookieUtils.isLogin whether
 * login is done. The first positive check stops loading, announces the "websiteUrl" extra through
 * an app-scoped clipboard-changed broadcast and a local third-login broadcast, returns RESULT_OK
 * and finishes. A WebChromeClient hides the loading overlay once progress reaches 100 or 8 seconds
 * have passed since the load began.
 */
package com.torlabex.download.engine.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.ToolbarBaseActivity;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;
import app.web.PageFinishWebViewClient;
import com.torlabex.download.engine.util.CookieUtils;
import com.dalmelia.lib.logger.SLogger;

public class ThirdWebLoginActivity extends ToolbarBaseActivity {

    private WebView webView;
    private ViewGroup loadingContainer;
    private View closeButton;
    /**
     * Set just before the first load; the chrome client measures its 8 second loader timeout from
     * this value.
     */
    private long startTime;
    /**
     * Both the navigation and page-finished callbacks can report a logged-in URL; this flag makes
     * completeLogin run only once.
     */
    private boolean loginCompleted = false;

    private void initViews() {
        webView = findViewById(ViewIds.web_view);
        loadingContainer = findViewById(ViewIds.loading_container);
        
        closeButton = findViewById(ViewIds.close_button);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void checkLoginComplete(String url) {
        if (!loginCompleted && CookieUtils.isLogin(url)) {
            SLogger.du("check third login complete", "url", url);
            loginCompleted = true;
            completeLogin();
        }
    }

    private void onCloseClick(View view) {
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    private static boolean isWebUrl(String url) {
        // Expects a non-empty URL, which onCreate checks first; a URL without a scheme gives null
        // and returns false.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void completeLogin() {
        // Stops any page still loading so further callbacks don't follow the completed login.
        webView.stopLoading();
        String postLoginUrl = getIntent().getStringExtra("websiteUrl");
        // Without a "websiteUrl" extra no broadcasts are sent, but the activity still returns
        // RESULT_OK.
        if (!TextUtils.isEmpty(postLoginUrl)) {
            Intent intent = new Intent();
            intent.putExtra("content", postLoginUrl);
            intent.putExtra("isAutoStart", true);
            intent.setAction("com.torlabex.fb.download.action.clipboard.changed");
            // Restricting the global broadcast to this package keeps it among the app's own
            // receivers.
            intent.setPackage(this.getPackageName());
            sendBroadcast(intent);

            Intent localIntent = new Intent();
            localIntent.setAction("com.torlabex.action.third.login");
            localIntent.putExtra("websiteUrl", postLoginUrl);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
        this.setResult(Activity.RESULT_OK);
        finish();
        // finish() only requests closing, so this log line still runs afterward.
        SLogger.du("third login complete", "url", postLoginUrl);
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_web_view);
        initViews();
        
        String url = getIntent().getStringExtra("loginUrl");
        SLogger.d("jump third login activity, url: " + url);
        // An empty or non-http(s) login URL closes the activity before any WebView setup.
        if (TextUtils.isEmpty(url) || !isWebUrl(url)) {
            SLogger.eu("Can't open third login activity");
            finish();
            return;
        }

        startTime = System.currentTimeMillis();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new PageFinishWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest resourceRequest) {
                String url = resourceRequest.getUrl() != null ? resourceRequest.getUrl().toString() : webView.getUrl();
                return shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                String cookies = CookieManager.getInstance().getCookie(url);
                // Unlike the error-page activity, cookies are saved for any URL that has them,
                // with no config filter.
                if (!TextUtils.isEmpty(cookies)) {
                    CookieUtils.saveCookie(url, cookies);
                    SLogger.du("Save cookie in shouldOverrideUrlLoading method", "url", url);
                }
                // Checked on every overridden navigation; onPageFinished repeats the check for
                // pages reached without an override, such as the first load.
                checkLoginComplete(url);
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                checkLoginComplete(url);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Keep the loader until the page is done or 8 seconds have passed
                if (newProgress != 100 && (System.currentTimeMillis() - startTime) < 8000) {
                    return;
                }

                // For example, a progress report of 40 arriving at 9 seconds hides the overlay. If
                // no progress report arrives after the 8 seconds, the overlay stays visible.
                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.GONE);
                }
            }
        });

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        CookieManager.getInstance().setAcceptCookie(true);
    }

}
