package com.torlabex.fb.download.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NoWaterMarkGuideViewTest {
    @Test
    public void hintShowsOnceAndGoesAfterTwoSeconds() {
        Framework.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoWaterMarkGuideView first = new NoWaterMarkGuideView(activity);
        activity.setContentView(first);
        assertEquals(View.VISIBLE, first.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, first.getVisibility());

        assertEquals(View.GONE, new NoWaterMarkGuideView(activity).getVisibility());
    }
}
