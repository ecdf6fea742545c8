package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrelor.TestSupport;
import com.torlabex.browser.ui.BrowserMainActivity;
import com.torlabex.download.engine.ui.BrowserWebView;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import config.RemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class ImageCachingWebViewClientTest {

    /**
     * In the browser's page, a link to an ad page doesn't load, a link of another app's scheme
     * goes to that app, and a followed link keeps the cookies of the sites the config lists only.
     */
    @Test
    public void blocksAdPagesHandsAppLinksOnAndKeepsTheCookiesOfListedSitesOnly() {
        Context context = RuntimeEnvironment.getApplication();
        Framework.init(RuntimeEnvironment.getApplication());
        RemoteConfig.save(context, "{\"browser\":{\"ad_url_patterns\":\"ads.example\",\"cookie_hosts\":\"site.example\"}}");
        Intent open = new Intent(context, BrowserMainActivity.class).putExtra("url", "https://site.example/");
        BrowserMainActivity browser = Robolectric.buildActivity(BrowserMainActivity.class, open).setup().get();
        WebView view = TestSupport.find(browser.getWindow().getDecorView(), BrowserWebView.class);
        // A tap on a link.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        WebViewClient client = shadowOf(view).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(view, "https://ads.example/banner"));

        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=org.example.app"));
        Intent app = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("market://details?id=org.example.app", app.getDataString());

        CookieManager.getInstance().setCookie("https://www.site.example/", "sid=1");
        CookieManager.getInstance().setCookie("https://other.example/", "tid=2");
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.site.example/watch"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://other.example/watch"));
        CookieManager.getInstance().removeAllCookies(null);

        assertEquals("sid=1", CookieUtils.getCookie("https://site.example/"));
        assertEquals(null, CookieUtils.getCookie("https://other.example/"));
    }
}
