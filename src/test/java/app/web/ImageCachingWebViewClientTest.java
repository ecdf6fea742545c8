package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebView;

import com.torlabex.download.engine.ui.BrowserWebView;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.browser.PageEventListener;
import config.RemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class ImageCachingWebViewClientTest {
    private WebView view;
    private ImageCachingWebViewClient client;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Framework.init(RuntimeEnvironment.getApplication());
        RemoteConfig.save(context, "{\"browser\":{\"ad_url_patterns\":\"ads.example\",\"cookie_hosts\":\"site.example\"}}");
        view = new BrowserWebView(context);
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        client = new ImageCachingWebViewClient(new PageEventListener() {
            @Override
            public String getCurrentUrl() {
                return "https://site.example/";
            }

            @Override
            public void onPageError(WebResourceError error) {
            }

            @Override
            public void onHistoryUpdated(String url) {
            }
        }) {
        };
    }

    @Test
    public void blocksAdPagesAndKeepsTheCookiesOfListedSitesOnly() {
        assertTrue(client.shouldOverrideUrlLoading(view, "https://ads.example/banner"));

        CookieManager.getInstance().setCookie("https://www.site.example/", "sid=1");
        CookieManager.getInstance().setCookie("https://other.example/", "tid=2");
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.site.example/watch"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://other.example/watch"));
        CookieManager.getInstance().removeAllCookies(null);

        assertEquals("sid=1", CookieUtils.getCookie("https://site.example/"));
        assertEquals(null, CookieUtils.getCookie("https://other.example/"));
    }
}
