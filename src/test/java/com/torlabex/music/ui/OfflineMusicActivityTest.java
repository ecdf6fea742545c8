package com.torlabex.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.BatchSelectSongActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.HomeTabsTest;

/** The offline music screen's "sort" item opens the batch-select prompt. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMusicActivityTest {
    @After
    public void tearDown() {
        ShadowDialog.reset();
    }

    /** The offline videos screen (its one list under the fake status) with no video on the phone says so. */
    @Test
    public void offlineVideoScreenWithoutVideosSaysSo() throws Exception {
        OfflineVideoActivity screen = Robolectric.buildActivity(OfflineVideoActivity.class).setup().get();
        assertNotNull(HomeTabsTest.waitForText(screen.getWindow().getDecorView(), "No videos on this phone yet"));
    }

    /** The prompt's action opens the batch selection with the songs that have no matched track. */
    @Test
    public void sortItemOpensBatchSelectOfUnmatchedSongs() throws Exception {
        TestSupport.addLocalMedia("Unmatched.mp3", "Unmatched");
        TestSupport.addLocalMedia("Matched.mp3", "Matched", "third_track_id", "t1");
        OfflineMusicActivity screen = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        Toolbar toolbar = screen.findViewById(R.id.base_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.sort_menu_item).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.sort_menu_item, 0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        prompt.findViewById(R.id.action_btn).performClick();

        assertFalse(prompt.isShowing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BatchSelectSongActivity.class.getName(), next.getComponent().getClassName());
        BatchSelectSongActivity batch = Robolectric.buildActivity(BatchSelectSongActivity.class, next).setup().get();
        View list = TestSupport.layout(batch.findViewById(R.id.recycler_view));
        assertNotNull(HomeTabsTest.findText(list, "Unmatched"));
        assertNull(HomeTabsTest.findText(list, "Matched"));
    }
}
