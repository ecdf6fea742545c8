package com.torlabex.fb.download.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cover.CoverManager;
import coverbase.BaseCover;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    @Test
    public void coverRequestsRotateAndCloseTheScreen() {
        Framework.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView view = new VideoView(activity);
        activity.setContentView(view);
        view.play("https://cdn.example/clip.mp4");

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
