package com.torlabex.fb.download.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.fb.download.ui.DownloadSelectActivity;
import com.torlabex.fb.download.ui.DownloadSelectReceiver;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NoWaterMarkGuideViewTest {

    /** The download select screen for a video of the given page, opened as the app's receiver opens it. */
    static DownloadSelectActivity selectScreenFor(String page) {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        SourceInfo source = new SourceInfo(page);
        source.mediaItemList.add(new SourceInfo.MediaItem(0, "https://cdn.example/clip.mp4"));
        new DownloadSelectReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.torlabex.fb.download.action.show.download.select").putExtra("sourceInfo", source));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadSelectActivity.class, started).setup().get();
    }

    /** A short-video site's video gets the no-watermark hint once; it goes after two seconds. */
    @Test
    public void hintShowsOnceAndGoesAfterTwoSeconds() {
        View first = selectScreenFor("https://www.tiktok.com/@ann/video/1").findViewById(R.id.download_select_no_watermark);
        assertEquals(View.VISIBLE, first.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, first.getVisibility());

        View second = selectScreenFor("https://www.tiktok.com/@ann/video/2").findViewById(R.id.download_select_no_watermark);
        assertEquals(View.GONE, second.getVisibility());
    }
}
