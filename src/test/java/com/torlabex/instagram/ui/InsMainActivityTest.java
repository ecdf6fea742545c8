package com.torlabex.instagram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.instagram.analyzer.InsSyncManager;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import java.util.Arrays;

import photosite.PhotoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class InsMainActivityTest {
    private PhotoSiteServer site;

    /** Starts the photo site's stand-in with the account of the user who signs in (7, "me"). */
    public static PhotoSiteServer startSite() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        PhotoSiteServer site = PhotoSiteServer.start();
        site.addAccount(7, "me", "Me");
        return site;
    }

    @Before
    public void setUp() throws Exception {
        site = startSite();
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

    /** Signs the account in as the web login does and waits for the sync that the dashboard starts. */
    private void signIn(InsMainActivity activity, int[] synced) throws Exception {
        int before = synced[0];
        CookieUtils.saveCookie(InstagramUrlConfig.getSourceUrl(), site.login(7));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.torlabex.action.third.login"));
        TestSupport.waitFor(() -> synced[0] > before);
    }

    @Test
    public void secondSignInListsWhoCameAndWent() throws Exception {
        InsMainActivity activity = Robolectric.buildActivity(InsMainActivity.class).setup().get();
        int[] synced = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced[0]++;
            }
        }, new IntentFilter("com.torlabex.action.instagram.sync.completed"));
        signIn(activity, synced);
        site.unfollow(2, 7);
        site.addAccount(4, "erin", "Erin");
        site.follow(4, 7);
        signIn(activity, synced);

        activity.findViewById(R.id.fans_grained_view).performClick();
        InsFollowerGainedActivity gained = Robolectric.buildActivity(InsFollowerGainedActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> BaseUserListActivityTest.texts(gained.findViewById(R.id.recycler_view),
                R.id.username_text).equals(Arrays.asList("erin")));
        activity.findViewById(R.id.fans_lost_view).performClick();
        InsFollowerLostActivity lost = Robolectric.buildActivity(InsFollowerLostActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> BaseUserListActivityTest.texts(lost.findViewById(R.id.recycler_view),
                R.id.username_text).equals(Arrays.asList("user2")));
    }

    @Test
    public void loggedOutDashboardAsksToSignIn() throws Exception {
        InsMainActivity activity = Robolectric.buildActivity(InsMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Logged out, the user leaves the dashboard before its sign-in prompt is due: no prompt shows. */
    @Test
    public void loggedOutDashboardLeftAtOnceAsksNothing() throws Exception {
        Robolectric.buildActivity(InsMainActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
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
