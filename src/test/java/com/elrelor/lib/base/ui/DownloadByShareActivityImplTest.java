package com.elrelor.lib.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.elrelor.TestSupport;
import com.torlabex.browser.ui.BrowserMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A link shared to the app from another app reaches the download page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadByShareActivityImplTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharedLinkOpensInTheDownloadPage() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Watch this: https://video.example.com/v/42 now");
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share.setPackage(app.getPackageName()), 0);
        assertTrue(targets.stream().anyMatch(t -> t.activityInfo.name.equals(DownloadByShareActivityImpl.class.getName())));

        DownloadByShareActivityImpl shareTarget = Robolectric.buildActivity(DownloadByShareActivityImpl.class, share).setup().get();
        assertTrue(shareTarget.isFinishing());
        Intent next = shadowOf(shareTarget).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("https://video.example.com/v/42", next.getStringExtra("url"));
        List<ResolveInfo> page = app.getPackageManager().queryIntentActivities(next, 0);
        assertEquals(1, page.size());
        assertEquals(BrowserMainActivity.class.getName(), page.get(0).activityInfo.name);

        BrowserMainActivity browser = Robolectric.buildActivity(BrowserMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = TestSupport.find(browser.getWindow().getDecorView(), WebView.class);
        assertEquals("https://video.example.com/v/42", shadowOf(webView).getLastLoadedUrl());
    }
}
