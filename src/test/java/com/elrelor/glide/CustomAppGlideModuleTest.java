package com.elrelor.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.dalmelia.lib.image.glide.CustomCoverModel;

import com.elrelor.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.concurrent.FutureTask;

/** The app's Glide module is loaded: a library video's cover is a frame read from the video. */
@RunWith(RobolectricTestRunner.class)
public class CustomAppGlideModuleTest {

    @Test
    public void videoCoverIsAFrameOfTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String video = "/storage/emulated/0/Movies/clip.mp4";
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        // Robolectric's retriever answers getFrameAtTime() with the frame stored at time 1.
        ShadowMediaMetadataRetriever.addFrame(video, 1, frame);

        FutureTask<Drawable> load = new FutureTask<>(() -> Glide.with(app)
                .load(new CustomCoverModel(1, video)).submit().get());
        new Thread(load).start();
        TestSupport.waitFor(load::isDone);

        Drawable cover = load.get();
        assertNotNull(cover);
        assertEquals(64, ((BitmapDrawable) cover).getBitmap().getWidth());
    }
}
