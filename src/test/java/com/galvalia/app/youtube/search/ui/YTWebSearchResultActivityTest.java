package com.galvalia.app.youtube.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The second search stack (the home's search action) hands the words to its result screen, which searches the web for them in its web tab. */
@RunWith(RobolectricTestRunner.class)
public class YTWebSearchResultActivityTest {
    @Test
    public void theWebTabLoadsTheSearchForTheWords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        // the home's search action opens the entry; Go hands the words to the result screen
        Intent entry = new Intent(BaseConstants.getHomeActionName()).addCategory(Intent.CATEGORY_DEFAULT).setPackage(app.getPackageName());
        entry.setClassName(app, app.getPackageManager().resolveActivity(entry, 0).activityInfo.name);
        YTWebSearchActivity search = Robolectric.buildActivity(YTWebSearchActivity.class, entry).setup().get();
        EditText input = search.findViewById(R.id.k);
        input.setText("glass river");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent intent = shadowOf(search).getNextStartedActivity();
        YTWebSearchResultActivity activity = Robolectric.buildActivity(YTWebSearchResultActivity.class, intent).setup().get();
        WebView[] web = new WebView[1];
        TestSupport.waitFor(Duration.ofMillis(50), () -> (web[0] = activity.findViewById(R.id.web_view)) != null && shadowOf(web[0]).getLastLoadedUrl() != null);
        String url = shadowOf(web[0]).getLastLoadedUrl();
        assertTrue(url, url.endsWith("search?q=glass+river"));
    }

    /** Words typed over the keyword or address the entry was opened with are the ones searched or browsed. */
    @Test
    public void typedTextWinsOverTheOpeningExtras() {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        assertEquals("glass river", submit("keyword", "aurora", "glass river").getStringExtra("keyword"));
        assertEquals("www.glass.com", submit("url", "https://old.com/", "glass.com").getStringExtra("url"));
    }

    private static Intent submit(String key, String value, String typed) {
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), YTWebSearchActivity.class).putExtra(key, value);
        YTWebSearchActivity search = Robolectric.buildActivity(YTWebSearchActivity.class, entry).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = search.findViewById(R.id.k);
        input.setText(typed);
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        return shadowOf(search).getNextStartedActivity();
    }
}
