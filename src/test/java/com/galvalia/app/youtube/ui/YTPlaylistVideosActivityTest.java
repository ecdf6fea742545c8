package com.galvalia.app.youtube.ui;

import static com.galvalia.app.youtube.ui.YTChannelDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.galvalia.app.youtube.api.model.YTPlaylist;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.ui.YTNotSupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** A site playlist lists its videos, and Play starts them as the queue, first video first. */
@RunWith(RobolectricTestRunner.class)
public class YTPlaylistVideosActivityTest extends SiteScreenBase {
    @Test
    public void playlistListsItsVideosAndPlaysThem() throws Exception {
        YTPlaylist playlist = new YTPlaylist();
        playlist.playlistId = "PLcatalogue01";
        playlist.browseId = "VLPLcatalogue01";
        playlist.title = "Calm Evenings";
        Intent intent = new Intent(app, YTPlaylistVideosActivity.class).putExtra("ytPlaylist", playlist);
        YTPlaylistVideosActivity activity = Robolectric.buildActivity(YTPlaylistVideosActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(root, () -> list.getAdapter().getItemCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
        // Opened without its video count, the header shows the count of the loaded videos.
        assertEquals("4", String.valueOf(((TextView) activity.findViewById(R.id.header_view).findViewById(R.id.info_tv)).getText()));

        activity.findViewById(R.id.play_btn).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("cat00000001", ((MusicItemInfo) player.getSerializableExtra("musicInfo")).ytVideoId);
        waitFor(root, () -> PlayQueueManager.getInstance().getPlayList().size() == 4);
        assertEquals(4, PlayQueueManager.getInstance().getPlayList().size());

        // The app's switch (isYTBDownloadSupport, false in this app) sends Download to the "not supported" page, not to the picker
        activity.findViewById(R.id.download_iv).performClick();
        assertEquals(YTNotSupportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Reused for another playlist, the screen loads that one's videos. */
    @Test
    public void newIntentLoadsTheNewPlaylist() throws Exception {
        YTPlaylist missing = new YTPlaylist();
        missing.browseId = "VLPLmissing";
        YTPlaylist playlist = new YTPlaylist();
        playlist.browseId = "VLPLcatalogue01";
        ActivityController<YTPlaylistVideosActivity> controller = Robolectric.buildActivity(YTPlaylistVideosActivity.class,
                new Intent(app, YTPlaylistVideosActivity.class).putExtra("ytPlaylist", missing)).setup();
        View root = controller.get().getWindow().getDecorView();
        waitFor(root, () -> controller.get().findViewById(R.id.progress_bar_vg).getVisibility() == View.GONE);
        controller.newIntent(new Intent(app, YTPlaylistVideosActivity.class).putExtra("ytPlaylist", playlist));
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        waitFor(root, () -> list.getAdapter().getItemCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
