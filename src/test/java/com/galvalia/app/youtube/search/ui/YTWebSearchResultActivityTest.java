package com.galvalia.app.youtube.search.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the second search stack's result screen searches the web for the words in its web tab. */
@RunWith(RobolectricTestRunner.class)
public class YTWebSearchResultActivityTest {
    @Test
    public void theWebTabLoadsTheSearchForTheWords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        Intent intent = new Intent(app, YTWebSearchResultActivity.class).putExtra("keyword", "glass river");
        YTWebSearchResultActivity activity = Robolectric.buildActivity(YTWebSearchResultActivity.class, intent).setup().get();
        WebView[] web = new WebView[1];
        TestSupport.waitFor(Duration.ofMillis(50), () -> (web[0] = activity.findViewById(R.id.web_view)) != null && shadowOf(web[0]).getLastLoadedUrl() != null);
        String url = shadowOf(web[0]).getLastLoadedUrl();
        assertTrue(url, url.endsWith("search?q=glass+river"));
    }
}
