package com.galvalia.app.youtube.ui;

import static com.galvalia.app.youtube.ui.YTChannelDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrelor.R;
import com.galvalia.app.youtube.search.ui.view.YTSearchSugPanel;
import com.torlabex.browser.api.BrowserServiceImpl;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.youtube.list.SuggestionAdapter;
import youtube.ui.fragment.YTSearchResultFragment;

import java.util.ArrayList;
import java.util.List;

/** The search entry suggests from the site's suggest service and hands the words to the result screen, a web address to the browser. */
@RunWith(RobolectricTestRunner.class)
public class YTSearchActivityTest extends SiteScreenBase {
    @Before
    public void init() {
        Framework.register(Framework.ServiceType.BROWSER, new BrowserServiceImpl());
    }

    @Test
    public void typedWordsGetSuggestionsAndOpenTheResults() throws Exception {
        YTSearchActivity activity = Robolectric.buildActivity(YTSearchActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        EditText input = activity.findViewById(R.id.search_input);
        input.setText("glass");

        SuggestionAdapter suggestions = (SuggestionAdapter) ((YTSearchSugPanel) activity.findViewById(R.id.sug_panel)).getAdapter();
        waitFor(root, () -> suggestions.getItems() != null && suggestions.getItems().stream().anyMatch(s -> s.fromGoogle));
        assertTrue(suggestions.getItems().stream().anyMatch(s -> s.fromGoogle && "glass river".equals(s.text)));

        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(YTSearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("glass", results.getStringExtra("keyword"));
    }

    @Test
    public void aWebAddressOpensTheInAppBrowser() {
        YTSearchActivity activity = Robolectric.buildActivity(YTSearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.search_input);
        input.setText("example.org");

        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elrelor.action.browser", browser.getAction());
        assertEquals("www.example.org", browser.getStringExtra("url"));
    }
}
