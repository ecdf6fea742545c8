package com.torlabex.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrelor.R;
import com.torlabex.browser.ui.YTDownloadGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YTPlaylistSyncGuideActivityTest {

    /** Confirming the companion guide closes it and opens the site's download guide. */
    @Test
    public void confirmOpensTheDownloadGuide() {
        YTPlaylistSyncGuideActivity guide = Robolectric.buildActivity(YTPlaylistSyncGuideActivity.class).setup().get();

        guide.findViewById(R.id.confirm_view).performClick();

        assertTrue(guide.isFinishing());
        Intent next = shadowOf(guide).getNextStartedActivity();
        String target = guide.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        assertEquals(YTDownloadGuideActivity.class.getName(), target);
        Robolectric.buildActivity(YTDownloadGuideActivity.class, next).setup();
    }
}
