package com.galvalia.app.youtube.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The sign-in page finishes with RESULT_OK and tells the app once the site's session cookie is set. */
@RunWith(RobolectricTestRunner.class)
public class YTWebLoginActivityTest {
    @Test
    public void signInEndsWhenTheSessionCookieAppears() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.galvalia.action.yt.login"));

        YTWebLoginActivity activity = Robolectric.buildActivity(YTWebLoginActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String page = "https://m.youtube.com/signin?action_handle_signin=true";

        client.onPageFinished(webView, page);
        assertFalse(activity.isFinishing());

        CookieManager.getInstance().setCookie("https://m.youtube.com", "LOGIN_INFO=session-of-test");
        client.onPageFinished(webView, page);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
    }
}
