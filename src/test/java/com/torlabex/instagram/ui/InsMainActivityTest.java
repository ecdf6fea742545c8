package com.torlabex.instagram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.instagram.analyzer.InsSyncManager;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.instagram.fragment.BaseUserListActivityTest;
import config.InstagramUrlConfig;
import photosite.PhotoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class InsMainActivityTest {
    private PhotoSiteServer site;

    @Before
    public void setUp() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        site = PhotoSiteServer.start();
        site.addAccount(7, "me", "Me");
        for (long pk = 1; pk <= 3; pk++) {
            site.addAccount(pk, "user" + pk, "User " + pk);
            site.follow(pk, 7);
        }
        site.follow(7, 1);
    }

    @After
    public void tearDown() {
        site.close();
    }

    @Test
    public void syncedAccountFillsTheDashboard() throws Exception {
        CookieUtils.saveCookie(InstagramUrlConfig.getSourceUrl(), site.login(7));
        InsSyncManager.startSync("7");
        TestSupport.waitFor(() -> InsSyncManager.getUserInfo("7") != null);

        InsMainActivity activity = Robolectric.buildActivity(InsMainActivity.class).setup().get();
        TestSupport.waitFor(() -> "3".equals(((TextView) activity.findViewById(R.id.follower_count_view)).getText().toString()));
        assertEquals("1", ((TextView) activity.findViewById(R.id.following_count_view)).getText().toString());

        // The followers count opens the list of the synced followers.
        activity.findViewById(R.id.follower_count_view).performClick();
        InsFollowerActivity followers = Robolectric.buildActivity(InsFollowerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = followers.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> BaseUserListActivityTest.texts(list, R.id.username_text).size() == 3);
    }

    @Test
    public void loggedOutDashboardAsksToSignIn() throws Exception {
        InsMainActivity activity = Robolectric.buildActivity(InsMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void guideStartOpensTheDashboard() {
        InsGuideActivity guide = Robolectric.buildActivity(InsGuideActivity.class).setup().get();
        guide.findViewById(R.id.start_button).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(InsMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(SharePreferenceManager.showGuide("key_show_ins_guide", true));
    }
}
