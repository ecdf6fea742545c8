package com.torlabex.download.engine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elrelor.R;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import app.overlay.NoResourceManager;

@RunWith(RobolectricTestRunner.class)
public class ShowErrorInfoWebViewActivityTest {
    @After
    public void tearDown() {
        NoResourceManager.getInstance().dismiss();
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void noResourceOverlayOpensTheErrorPageWhichKeepsTheSiteCookies() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        ShadowSettings.setCanDrawOverlays(true);
        String errorUrl = "https://www.youtube.com/error?reason=1";
        NoResourceManager.getInstance().show(app, "https://www.youtube.com/watch?v=abc", errorUrl, null);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowErrorInfoWebViewActivity.class.getName(), intent.getComponent().getClassName());
        ShowErrorInfoWebViewActivity activity = Robolectric.buildActivity(ShowErrorInfoWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(errorUrl, shadowOf(webView).getLastLoadedUrl());

        // Following a link on the page keeps the cookies the site set.
        String next = "https://m.youtube.com/account";
        CookieManager.getInstance().setCookie(next, "SID=42");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next);
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        assertTrue(CookieUtils.getCookie("https://www.youtube.com/").contains("SID=42"));

        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
