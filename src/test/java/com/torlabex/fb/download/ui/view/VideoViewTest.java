package com.torlabex.fb.download.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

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
