package com.galvalia.app.youtube.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrelor.R;
import com.galvalia.app.youtube.api.model.YTReelAnchor;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiUrls;

/** The shorts viewer records the shorts it shows and downloads the one on screen. */
@RunWith(RobolectricTestRunner.class)
public class YTReelWebViewActivityTest {
    @Test
    public void downloadTakesTheShortOnScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        YTReelAnchor anchor = new YTReelAnchor();
        anchor.videoId = "cat00000001";
        Intent intent = new Intent(app, YTReelWebViewActivity.class).putExtra("anchor", anchor);
        YTReelWebViewActivity activity = Robolectric.buildActivity(YTReelWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onPageFinished(webView, "https://m.youtube.com/shorts/cat00000001");
        client.onPageFinished(webView, "https://m.youtube.com/shorts/cat00000006?feature=share");
        activity.findViewById(R.id.download_btn).performClick();

        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseConstants.getVideoAppDownloadAction(), download.getAction());
        assertEquals(String.format(ApiUrls.getShortsUrlFormat(), "cat00000006"), download.getStringExtra("url"));
    }

    @Test
    public void secondDownloadTakesTheSameShort() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        YTReelAnchor anchor = new YTReelAnchor();
        anchor.videoId = "cat00000001";
        Intent intent = new Intent(app, YTReelWebViewActivity.class).putExtra("anchor", anchor);
        YTReelWebViewActivity activity = Robolectric.buildActivity(YTReelWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onPageFinished(webView, "https://m.youtube.com/shorts/cat00000001");
        client.onPageFinished(webView, "https://m.youtube.com/shorts/cat00000006");
        activity.findViewById(R.id.download_btn).performClick();
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.download_btn).performClick();

        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(String.format(ApiUrls.getShortsUrlFormat(), "cat00000006"), download.getStringExtra("url"));
    }

    @Test
    public void downloadTakesTheShortSwipedBackTo() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        YTReelAnchor anchor = new YTReelAnchor();
        anchor.videoId = "cat00000001";
        Intent intent = new Intent(app, YTReelWebViewActivity.class).putExtra("anchor", anchor);
        YTReelWebViewActivity activity = Robolectric.buildActivity(YTReelWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onPageFinished(webView, "https://m.youtube.com/shorts/cat00000001");
        client.onPageFinished(webView, "https://m.youtube.com/shorts/cat00000006");
        client.onPageFinished(webView, "https://m.youtube.com/shorts/cat00000001");
        activity.findViewById(R.id.download_btn).performClick();

        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(String.format(ApiUrls.getShortsUrlFormat(), "cat00000001"), download.getStringExtra("url"));
    }
}
