package com.galvalia.app.youtube.ui;

import static com.galvalia.app.youtube.ui.YTChannelDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.torlabex.download.engine.db.MusicItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import youtube.ui.fragment.TrendingFragment;

/** Trending lists the site's trending videos through the ad-list adapter, and a tap plays one. */
@RunWith(RobolectricTestRunner.class)
public class YTTrendingActivityTest extends SiteScreenBase {
    @Test
    public void trendingListsVideosAndATapPlaysOne() throws Exception {
        YTTrendingActivity activity = Robolectric.buildActivity(YTTrendingActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(root, () -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount() > 0);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(7, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Glass River", String.valueOf(((TextView) first.findViewById(R.id.title)).getText()));

        first.findViewById(R.id.item_container).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("cat00000001", ((MusicItemInfo) player.getSerializableExtra("musicInfo")).ytVideoId);
    }

    /** A page that arrives while the network is reported down is shown all the same. */
    @Test
    public void trendingListsVideosWhileTheNetworkIsReportedDown() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        YTTrendingActivity activity = Robolectric.buildActivity(YTTrendingActivity.class).setup().get();
        waitFor(activity.getWindow().getDecorView(), () -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 7);
    }

    /** A rotation restores the trending list; it adds no second one over it. */
    @Test
    public void aRotationKeepsOneTrendingList() {
        ActivityController<YTTrendingActivity> controller = Robolectric.buildActivity(YTTrendingActivity.class).setup();
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TrendingFragment).count());
    }
}
