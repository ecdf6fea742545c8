package com.torlabex.fb.download.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.elrelor.R;
import com.torlabex.fb.download.ui.DownloadSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cover.CoverManager;
import coverbase.BaseCover;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    /** The download select screen previews the video; its covers rotate the screen and close it. */
    @Test
    public void coverRequestsRotateAndCloseTheScreen() {
        DownloadSelectActivity activity = NoWaterMarkGuideViewTest.selectScreenFor("https://videos.example/v/1");
        VideoView view = activity.findViewById(R.id.download_select_preview);

        CoverManager covers = coversOf(view);
        BaseCover cover = covers.getReceiver("loading_cover");
        // The fullscreen button asks to rotate; back in portrait closes the screen.
        covers.dispatchReceiverEvent(cover, -104, new Bundle());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        covers.dispatchReceiverEvent(cover, -100, new Bundle());
        assertTrue(activity.isFinishing());
    }

    /** The preview shows no network-error panel over the video until the player reports an error. */
    @Test
    public void errorPanelShowsOnlyOnAnError() {
        DownloadSelectActivity activity = NoWaterMarkGuideViewTest.selectScreenFor("https://videos.example/v/1");
        CoverManager covers = coversOf(activity.findViewById(R.id.download_select_preview));
        View panel = covers.getReceiver("error_cover").getView();
        assertEquals(View.GONE, panel.getVisibility());

        covers.dispatchErrorEvent(-88011, new Bundle());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    private static CoverManager coversOf(VideoView view) {
        try {
            java.lang.reflect.Field field = VideoView.class.getDeclaredField("mReceiverGroup");
            field.setAccessible(true);
            return (CoverManager) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
