package com.galvalia.app.youtube.ui;

import static com.galvalia.app.youtube.music.ui.YTMArtistDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The subscriptions screen's menu opens the guide of channel groups; the history lists the videos watched, and a row plays its video. */
@RunWith(RobolectricTestRunner.class)
public class YTGuideChannelsActivityTest extends SiteScreenBase {
    @Test
    public void theSubscriptionsMenuOpensTheGuideOfChannels() throws Exception {
        YTSubscriptionActivity subscriptions = Robolectric.buildActivity(YTSubscriptionActivity.class).setup().get();
        subscriptions.onOptionsItemSelected(new RoboMenuItem(R.id.menu_guide_channels));
        Intent guide = shadowOf(subscriptions).getNextStartedActivity();
        YTGuideChannelsActivity activity = Robolectric.buildActivity(YTGuideChannelsActivity.class, guide).setup().get();
        View content = activity.findViewById(R.id.container);
        TestSupport.waitFor(Duration.ofMillis(50), () -> texts(content).contains("Aurora Lane"));
        assertTrue(texts(content).contains("Music|"));
    }

    @Test
    public void theHistoryListsTheWatchedVideos() throws Exception {
        YTItem watched = new YTItem();
        watched.videoId = "cat00000003";
        Object[] done = {null};
        YTDataHelper.loadVideoDetail(watched, null, new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                done[0] = data;
            }

            @Override
            public void onError(String status, int code, String message) {
                done[0] = message;
            }
        });
        TestSupport.waitFor(Duration.ofMillis(50), () -> done[0] != null);
        YTHistoryActivity activity = Robolectric.buildActivity(YTHistoryActivity.class).setup().get();
        View list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(50), () -> texts(list).contains("Harbor Song"));
        assertEquals("Harbor Song|", texts(list));
        // A row plays its video
        ((ViewGroup) list).getChildAt(0).performClick();
        assertEquals("cat00000003", ((MusicItemInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("musicInfo")).ytVideoId);
    }
}
