package com.torlabex.instagram.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalmelia.lib.widget.SettingItemView;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.parse.ins.model.Item;
import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsDbContract;
import com.torlabex.instagram.db.InsFeedInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.InstagramUrlConfig;

/** The account's own analyses: follow counts (one-way and mutual) and stories ranked by viewers. */
@RunWith(RobolectricTestRunner.class)
public class InsFollowAnalysisActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
        CookieUtils.saveCookie(InstagramUrlConfig.getSourceUrl(), "sessionid=x; ds_user_id=7");
    }

    private static Users user(long pk) {
        Users users = new Users();
        users.setPk(pk);
        users.setUsername("u" + pk);
        return users;
    }

    private static String value(SettingItemView item) {
        return ((TextView) item.findViewById(com.elrelor.R.id.listItemValue)).getText().toString();
    }

    /** The screen that the dashboard's more menu opens from the item at the given place. */
    static Intent fromDashboardMenu(int place) {
        InsMainActivity dashboard = Robolectric.buildActivity(InsMainActivity.class).setup().get();
        dashboard.findViewById(R.id.fab_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(place));
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void countsMatchTheListsTheyOpen() throws Exception {
        // Followers a,b,c; followings b,c,d.
        InsDBHelper.syncUsers(context, "7", InsDbContract.TYPE_FOLLOWER, Arrays.asList(user(1), user(2), user(3)));
        InsDBHelper.syncUsers(context, "7", InsDbContract.TYPE_FOLLOWING, Arrays.asList(user(2), user(3), user(4), user(5)));
        InsFollowAnalysisActivity activity = Robolectric.buildActivity(InsFollowAnalysisActivity.class, fromDashboardMenu(0)).setup().get();
        SettingItemView unFollowerMe = activity.findViewById(R.id.un_follower_me_item);
        SettingItemView unFollowing = activity.findViewById(R.id.un_following_item);
        SettingItemView both = activity.findViewById(R.id.both_follow_item);
        TestSupport.waitFor(() -> !"-".equals(value(both)));

        assertEquals("2", value(unFollowerMe));
        assertEquals("1", value(unFollowing));
        assertEquals("2", value(both));
        unFollowerMe.performClick();
        assertEquals(InsUnFollowerMeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static InsFeedInfo story(String id, int viewers) {
        InsFeedInfo info = new InsFeedInfo();
        info.items = new Item();
        info.items.id = id;
        info.items.code = id;
        info.viewerCount = viewers;
        return info;
    }

    @Test
    public void storiesRankByViewers() {
        InsDBHelper.saveFeeds(context, "7", false, Arrays.asList(story("post", 50)));
        InsDBHelper.saveFeeds(context, "7", true, Arrays.asList(story("a", 1), story("b", 9), story("c", 4)));
        List<Integer> most = new ArrayList<>();
        for (Object o : Robolectric.buildActivity(InsMostPopularStoryActivity.class, fromDashboardMenu(2)).setup().get().loadPosts("7")) {
            most.add((int) ((com.torlabex.download.engine.parse.ins.model.InsItemWrapper) o).viewerCount);
        }
        // Each screen keeps its half of the three: (3+1)/2 = 2 stories.
        assertEquals(Arrays.asList(9, 4), most);
        List<Integer> least = new ArrayList<>();
        for (Object o : Robolectric.buildActivity(InsLeastPopularStoryActivity.class, fromDashboardMenu(3)).setup().get().loadPosts("7")) {
            least.add((int) ((com.torlabex.download.engine.parse.ins.model.InsItemWrapper) o).viewerCount);
        }
        assertEquals(Arrays.asList(1, 4), least);
    }
}
