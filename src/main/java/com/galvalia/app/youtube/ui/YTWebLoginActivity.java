/*
 * Hosts a WebView that opens an account sign-in page and checks each URL it navigates to or
 * finishes loading with CookieUtils.isLogin. On the first match it stops loading, returns
 * RESULT_OK and finishes. It then sends the local "com.galvalia.action.yt.login" broadcast that
 * YTBaseView subclasses react to. A loading overlay hides at full progress, or once 8 seconds have
 * passed since the last load began. Any options-menu item can restart sign-in at
 * ApiUrls.getLoginUrl() after a confirm dialog, and a hint dialog follows 1.5 seconds later.
 */
package com.galvalia.app.youtube.ui;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import guide.BaseGuideActivity;
import api.ApiUrls;
import app.resids.LayoutIds2;
import resids.MenuIds;
import app.resids.StringRes;
import app.resids.ViewIds;
import app.web.PageFinishWebViewClient;
import dialog.LoginConfirmDialog;
import com.dalmelia.lib.uitls.EventTracker;
import toast.ToastUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torlabex.download.engine.util.CookieUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

public class YTWebLoginActivity extends BaseGuideActivity {

    private ViewGroup loadingView;

    private WebView webView;
    /**
     * Keeps onLoginSucceeded to a single run, because both the URL-override callback and the
     * page-finished callback can report the same signed-in URL.
     */
    private boolean loginCompleted = false;
    /**
     * Wall-clock start of the current load. It is set in onCreate and reset in startLogin, and
     * onProgressChanged reads it for the 8-second fallback.
     */
    private long loadStartTime;

    private void bindViews() {
        loadingView = findViewById(ViewIds.loadingView);
    }

    private void checkLoginComplete(String url) {
        // The flag is checked first, so once login is seen, later callbacks skip the cookie check
        // entirely.
        if (!loginCompleted && CookieUtils.isLogin(url)) {
            SLogger.du("check third login complete", "url", url);
            loginCompleted = true;
            onLoginSucceeded();
        }
    }

    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition, so the activity closes
        // without animating.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.webLoginLayout);
        bindViews();

        setTitle(getString(StringRes.loginTitle, ApiUrls.getSiteName()));

        // Recorded before the first loadUrl so the elapsed-time fallback counts from the initial
        // request.
        loadStartTime = System.currentTimeMillis();

        webView = findViewById(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.loadUrl("https://accounts.google.com/ServiceLogin?service=youtube&uilel=3&passive=true&continue=https://m.youtube.com/signin?action_handle_signin=true&app=m");
        webView.setWebViewClient(new PageFinishWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based callback forwards to the String variant, using the WebView's
                // current URL when the request has none.
                return shouldOverrideUrlLoading(view, request.getUrl() != null ? request.getUrl().toString() : view.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is loaded into this same WebView and then checked for login before the
                // superclass decides the return value.
                view.loadUrl(url);
                checkLoginComplete(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                checkLoginComplete(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // hide the loading view once the page is loaded or after 8 seconds
                if (newProgress == 100 || (System.currentTimeMillis() - loadStartTime) >= 8000L) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Third-party cookies are accepted for this WebView so that cookies set by cross-site
        // requests during sign-in are stored.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.webLoginMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selected item is not inspected, so every menu item leads to the same confirmation.
        LoginConfirmDialog dialog = new LoginConfirmDialog(this);
        dialog.setOnConfirm(() -> startLogin());
        dialog.show();
        return true;
    }

    private void startLogin() {
        // The timer resets and the overlay reappears so the 8-second fallback applies afresh to
        // the new login page.
        loadStartTime = System.currentTimeMillis();
        showLoadingView();

        webView.loadUrl(ApiUrls.getLoginUrl());
        scheduleLoginHint();
    }

    private void showLoginHint() {
        // The hint is non-cancelable and has one OK button. Any exception thrown while building or
        // showing it is swallowed.
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(StringRes.loginHintTitle);
            builder.setMessage(StringRes.loginHintMessage);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
        }
    }

    private void onLoginSucceeded() {
        // Loading stops first so no further navigation callbacks run while the activity closes.
        webView.stopLoading();
        ToastUtils.makeText(this, StringRes.loginSucceeded).show();

        // The result is set before finish() so the caller receives RESULT_OK. finish() only
        // requests closing, so the broadcast and the event log below still run.
        setResult(Activity.RESULT_OK);
        finish();

        Intent intent = new Intent();
        intent.setAction("com.galvalia.action.yt.login");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        EventTracker.getInstance(this).logEvent("YT_login_completed", null);
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void scheduleLoginHint() {
        // Posted with a 1500 ms delay. It is not cancelled if login completes sooner.
        ThreadUtils.postDelayed(() -> showLoginHint(), 1500L);
    }
}
