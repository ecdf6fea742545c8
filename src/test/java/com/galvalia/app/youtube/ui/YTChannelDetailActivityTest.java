package com.galvalia.app.youtube.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.model.YTChannel;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubsite.SiteServer;

/** A channel page builds its tabs from the site: Home features its top video and a shelf of its blocks, Videos lists its videos. */
@RunWith(RobolectricTestRunner.class)
public class YTChannelDetailActivityTest {
    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.start();
    }

    /** Runs the main looper until the condition holds (the site answers on a worker thread). */
    /** Waits (TestSupport.waitFor) until the condition holds, laying the screen out before each check. */
    public static void waitFor(View root, BooleanSupplier condition) throws Exception {
        TestSupport.waitFor(Duration.ofMillis(50), () -> {
            TestSupport.layout(root);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void channelPageFeaturesItsTopVideoAndListsItsVideosTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        YTChannel channel = new YTChannel();
        channel.channelId = "UCcatalogue0000000000003";
        Intent intent = new Intent(app, YTChannelDetailActivity.class).putExtra("channel", channel);
        YTChannelDetailActivity activity = Robolectric.buildActivity(YTChannelDetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        TextView name = activity.findViewById(R.id.name_tv);
        waitFor(root, () -> "Milo Verde".contentEquals(name.getText()));
        assertEquals("Milo Verde", String.valueOf(name.getText()));

        // The blocks on the Home tab: the featured video above a row of the channel's videos
        waitFor(root, () -> activity.findViewById(R.id.feature_video) != null);
        View featured = activity.findViewById(R.id.feature_video);
        assertEquals(View.VISIBLE, featured.getVisibility());
        assertEquals("Green Hours", String.valueOf(((TextView) featured.findViewById(R.id.title_tv)).getText()));
        View row = ((ViewGroup) activity.findViewById(R.id.feature_container)).getChildAt(0);
        assertEquals("Videos", String.valueOf(((TextView) row.findViewById(R.id.title_tv)).getText()));
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Videos", String.valueOf(tabs.getTabAt(1).getText()));
        tabs.getTabAt(1).select();
        RecyclerView[] videos = new RecyclerView[1];
        waitFor(root, () -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f1");
            videos[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recycler_view);
            return videos[0] != null && videos[0].getAdapter().getItemCount() > 0;
        });
        assertEquals(2, videos[0].getAdapter().getItemCount());
    }
}
