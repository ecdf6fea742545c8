package com.torlabex.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.music.ui.YTPlaylistSyncGuideActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiUrls;

@RunWith(RobolectricTestRunner.class)
public class YTDownloadGuideActivityTest {
    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
    }

    /** Opened from the playlist sync guide: without the video app it goes on in the browser. */
    @Test
    public void withoutTheVideoAppTheGuideContinuesInTheBrowser() {
        YTPlaylistSyncGuideActivity sync = Robolectric.buildActivity(YTPlaylistSyncGuideActivity.class).setup().get();
        sync.findViewById(R.id.confirm_view).performClick();
        Intent guide = shadowOf(sync).getNextStartedActivity();
        guide.setClassName(sync, sync.getPackageManager().resolveActivity(guide, 0).activityInfo.name);
        YTDownloadGuideActivity activity = Robolectric.buildActivity(YTDownloadGuideActivity.class, guide).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.action_button).getVisibility());
        activity.findViewById(R.id.open_browser).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ApiUrls.getGuideUrl(), intent.getStringExtra("url"));
    }

    @Test
    public void aGuideOnlyCallHidesTheButtons() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YTDownloadGuideActivity.class);
        intent.putExtra("isOnlyGuide", true);
        YTDownloadGuideActivity activity = Robolectric.buildActivity(YTDownloadGuideActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.button_container).getVisibility());
    }
}
