package com.galvalia.app.youtube.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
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

/** Job 5: a channel page builds its tabs from the site and lists the channel's videos. */
@RunWith(RobolectricTestRunner.class)
public class YTChannelDetailActivityTest {
    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.start();
    }

    /** Runs the main looper until the condition holds (the site answers on a worker thread). */
    static void waitFor(View root, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
    }

    @Test
    public void channelPageShowsItsVideosTab() throws Exception {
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

        RecyclerView videos = activity.findViewById(R.id.recycler_view);
        waitFor(root, () -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        videos = activity.findViewById(R.id.recycler_view);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("Videos", String.valueOf(((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getText()));
    }
}
