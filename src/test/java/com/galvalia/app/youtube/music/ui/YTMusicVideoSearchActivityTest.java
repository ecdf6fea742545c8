package com.galvalia.app.youtube.music.ui;

import static com.galvalia.app.youtube.music.ui.YTMArtistDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubsite.SiteServer;

/** The music-video search entry (the app's online.search action) suggests from the suggest service, and a suggestion opens its results. */
@RunWith(RobolectricTestRunner.class)
public class YTMusicVideoSearchActivityTest {
    @Test
    public void aSuggestionOpensItsResults() throws Exception {
        SiteServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        Intent intent = new Intent(BaseConstants.getOnlineSearchAction()).addCategory(Intent.CATEGORY_DEFAULT).setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        YTMusicVideoSearchActivity activity = Robolectric.buildActivity(YTMusicVideoSearchActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.search_input)).setText("paper");

        RecyclerView rows = activity.findViewById(R.id.suggest_panel);
        TestSupport.waitFor(() -> texts(rows).startsWith("paper moons|"));
        View row = rows.getChildAt(0);
        assertEquals("paper moons", String.valueOf(((TextView) row.findViewById(R.id.sug_text)).getText()));
        row.performClick();

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(YTMusicVideoSearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("paper moons", results.getStringExtra("keyword"));
    }
}
