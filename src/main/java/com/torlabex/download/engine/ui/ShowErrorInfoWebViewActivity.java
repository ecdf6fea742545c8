/*
 * Loads the "errorUrl" extra in a JavaScript-enabled WebView and keeps in-page navigation inside
 * the same view. For navigated URLs, it copies cookies into app storage when the browser config
 * allows it. The close button finishes the activity without an exit animation.
 */
package com.torlabex.download.engine.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.base.ToolbarBaseActivity;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;
import app.web.PageFinishWebViewClient;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.download.engine.util.BrowserConfigManager;
import com.dalmelia.lib.logger.SLogger;

public class ShowErrorInfoWebViewActivity extends ToolbarBaseActivity {

    private WebView webView;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 right after finish suppresses the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_web_view);
        String errorUrl = getIntent().getStringExtra("errorUrl");

        webView = findViewById(ViewIds.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A missing, empty or non-http(s) URL leaves the WebView blank instead of loading it.
        if (isWebUrl(errorUrl)) {
            webView.loadUrl(errorUrl);
        }
        webView.setWebViewClient(new PageFinishWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest resourceRequest) {
                // Falls back to the WebView's current URL when the request has no URI. It then
                // funnels into the string overload, so both callback paths share one handler.
                String url = resourceRequest.getUrl() != null ? resourceRequest.getUrl().toString() : webView.getUrl();
                return shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Loads the target in this same view before reading its cookies, then leaves the
                // return value to the parent client.
                webView.loadUrl(url);
                String cookies = CookieManager.getInstance().getCookie(url);
                // Cookies are saved only when the cookie manager holds a non-empty string for the
                // URL and the config's shouldSaveCookie approves that URL.
                if (!TextUtils.isEmpty(cookies) && BrowserConfigManager.getConfig().shouldSaveCookie(url)) {
                    CookieUtils.saveCookie(url, cookies);
                    SLogger.du("Save cookie in shouldOverrideUrlLoading method", "url", url);
                }

                return super.shouldOverrideUrlLoading(webView, url);
            }

        });
        this.findViewById(ViewIds.close_button).setOnClickListener(this::onBackClick);

        // Accepting both first-party and third-party cookies lets pages that set cookies from
        // other domains store them, so the navigation handler can later read and save them.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    private void onBackClick(View view) {
        finish();
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
