package com.torlabex.fb.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadSelectActivityTest {
    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
    }

    @Test
    public void sendsThePickedVideoFormatOfABroadcastSource() {
        SourceInfo source = new SourceInfo("https://videos.example/v/1");
        source.title = "Clip";
        SourceInfo.MediaItem item = new SourceInfo.MediaItem(0, "https://cdn.example/360.mp4");
        item.addMediaFormat(new MediaFormat(0, "https://cdn.example/720.mp4"));
        source.mediaItemList.add(item);
        Intent broadcast = new Intent("com.torlabex.fb.download.action.show.download.select");
        broadcast.putExtra("sourceInfo", source);
        new DownloadSelectReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadSelectActivity.class.getName(), started.getComponent().getClassName());

        DownloadSelectActivity activity = Robolectric.buildActivity(DownloadSelectActivity.class, started).setup().get();
        RecyclerView formats = activity.findViewById(R.id.download_select_video_formats);
        assertEquals(View.VISIBLE, formats.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.download_select_image_formats).getVisibility());
        formats.measure(0, 0);
        formats.layout(0, 0, 1080, 600);
        formats.getChildAt(1).performClick();
        assertEquals("https://cdn.example/720.mp4", activity.getSelectedFormat().url);
    }

    /** The cell drawn picked is the one that downloads: the video first, then the image picked. */
    @Test
    public void anImagePickedInAnAlbumWithAVideoIsTheOneSaved() {
        SourceInfo source = new SourceInfo("https://photos.example/p/1");
        source.mediaItemList.add(new SourceInfo.MediaItem(0, "https://cdn.example/clip.mp4"));
        source.mediaItemList.add(new SourceInfo.MediaItem(1, "https://cdn.example/photo.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadSelectActivity.class).putExtra("sources", source);
        DownloadSelectActivity activity = Robolectric.buildActivity(DownloadSelectActivity.class, intent).setup().get();
        RecyclerView videos = activity.findViewById(R.id.download_select_video_formats);
        RecyclerView images = activity.findViewById(R.id.download_select_image_formats);
        for (RecyclerView grid : new RecyclerView[]{videos, images}) {
            grid.measure(0, 0);
            grid.layout(0, 0, 1080, 600);
        }
        assertTrue(videos.getChildAt(0).isSelected());
        assertFalse(images.getChildAt(0).isSelected());
        assertEquals("Photo 1", ((TextView) images.getChildAt(0)).getText().toString());
        assertEquals("https://cdn.example/clip.mp4", activity.getSelectedFormat().url);

        images.getChildAt(0).performClick();
        for (RecyclerView grid : new RecyclerView[]{videos, images}) {
            grid.measure(0, 0);
            grid.layout(0, 0, 1080, 600);
        }
        assertTrue(images.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertFalse(videos.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertEquals("https://cdn.example/photo.jpg", activity.getSelectedFormat().url);
    }

    /** The preview's play-complete cover stays hidden while the clip plays (it showed from the start). */
    @Test
    public void thePreviewHidesItsCompleteCoverWhilePlaying() throws Exception {
        SourceInfo source = new SourceInfo("https://videos.example/v/2");
        source.title = "Clip";
        source.mediaItemList.add(new SourceInfo.MediaItem(0,
                "file://" + PlayMainActivityTest.toneFile(Robolectric.buildActivity(android.app.Activity.class).get()).getPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadSelectActivity.class).putExtra("sources", source);
        DownloadSelectActivity activity = Robolectric.buildActivity(DownloadSelectActivity.class, intent).setup().get();
        BaseVideoView preview = TestSupport.find(activity.findViewById(R.id.download_select_preview), BaseVideoView.class);
        View complete = (View) activity.findViewById(R.id.poster_iv).getParent();

        TestSupport.waitFor(preview::isPlaying);
        assertEquals(View.GONE, complete.getVisibility());
        preview.stop();
    }

    @Test
    public void aSourceWithNothingToSaveShowsTheNoResourcePanel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadSelectActivity.class);
        intent.putExtra("sources", new SourceInfo("https://page.example/"));
        DownloadSelectActivity activity = Robolectric.buildActivity(DownloadSelectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoResourceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://page.example/", started.getStringExtra("websiteUrl"));

        // The panel offers neither login nor the page's source here; closing it ends the screen.
        NoResourceActivity panel = Robolectric.buildActivity(NoResourceActivity.class, started).setup().get();
        assertEquals(View.GONE, panel.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.tv_error_url).getVisibility());
        panel.findViewById(R.id.iv_close).performClick();
        assertTrue(panel.isFinishing());
    }
}
