package com.galvalia.app.youtube.ui;

import static com.galvalia.app.youtube.ui.YTChannelDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.galvalia.app.youtube.api.model.YTItem;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.ui.FullScreenPlayActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The site's video screen opens for a video id, lists the video's related videos and hands the video to the player. */
@RunWith(RobolectricTestRunner.class)
public class YTVideoPlayActivityTest extends SiteScreenBase {
    /** The player is a singleton: later tests must not find this test's item playing. */
    @After
    public void stopPlayer() {
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void opensForVideoIdAndListsRelated() throws Exception {
        MusicItemInfo item = new MusicItemInfo();
        item.ytVideoId = "cat00000006";
        item.track = "Green Hours";
        Intent intent = new Intent("com.elrelor.action.video.app.play").setPackage(app.getPackageName())
                .putExtra("musicInfo", item);
        intent.setClass(app, YTVideoPlayActivity.class);
        YTVideoPlayActivity activity = Robolectric.buildActivity(YTVideoPlayActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(root, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        assertFalse(activity.isFinishing());
        assertTrue(list.getAdapter().getItemCount() > 1);
        // the player took the video and resolved its source (the site's own player plays it by id)
        waitFor(root, () -> MediaPlayer.getInstance().getSourceInfo() != null);
        assertEquals("cat00000006", MediaPlayer.getInstance().getSourceInfo().videoId);
    }

    /** The player's full-screen button opens the full-screen screen, which takes the player. */
    @Test
    public void fullScreenButtonHandsThePlayerToTheFullScreenScreen() throws Exception {
        MusicItemInfo item = new MusicItemInfo();
        item.ytVideoId = "cat00000006";
        item.track = "Green Hours";
        Intent intent = new Intent("com.elrelor.action.video.app.play").setPackage(app.getPackageName())
                .putExtra("musicInfo", item);
        intent.setClass(app, YTVideoPlayActivity.class);
        YTVideoPlayActivity activity = Robolectric.buildActivity(YTVideoPlayActivity.class, intent).setup().get();
        waitFor(activity.getWindow().getDecorView(), () -> MediaPlayer.getInstance().getSourceInfo() != null);

        activity.findViewById(R.id.fullscreen).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenPlayActivity.class.getName(), next.getComponent().getClassName());
        FullScreenPlayActivity fullScreen = Robolectric.buildActivity(FullScreenPlayActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) fullScreen.findViewById(R.id.player_container)).getChildCount() > 0);
    }

    /** Next items taken while a related page is loading: the last one's related videos are listed. */
    @Test
    public void nextItemsDuringALoadListTheLastOnesRelated() throws Exception {
        MusicItemInfo item = new MusicItemInfo();
        item.ytVideoId = "cat00000006";
        Intent intent = new Intent(app, YTVideoPlayActivity.class).putExtra("musicInfo", item);
        YTVideoPlayActivity activity = Robolectric.buildActivity(YTVideoPlayActivity.class, intent).setup().get();
        for (String id : new String[] {"cat00000001", "cat00000007"}) {
            MusicItemInfo next = new MusicItemInfo();
            next.ytVideoId = id;
            activity.onPlayNext(next, false);
        }
        List<?> items = activity.playlistAdapter.getDataList();
        waitFor(activity.getWindow().getDecorView(), () -> !items.isEmpty() && items.stream().noneMatch(i -> "cat00000007".equals(((YTItem) i).videoId)));
    }
}
