package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.dalmelia.lib.uitls.HashUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import storage.CoverStorage;

@RunWith(RobolectricTestRunner.class)
public class LibPhotoSelectActivityTest {

    /** A picked photo is cropped to a square cover, whose path goes back to the caller. */
    @Test
    public void pickedPhotoComesBackAsSquareCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LibPhotoSelectActivity activity = Robolectric.buildActivity(LibPhotoSelectActivity.class).setup().get();

        activity.onMediaSelected(Uri.fromFile(photo));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        ShadowActivity cropShadow = shadowOf(cropper);
        shadowOf(activity).receiveResult(crop.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);
    }

    /** A song's cover stays when the crop of a new one is cancelled. */
    @Test
    public void cancelledCropKeepsTheSongsCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MusicItemInfo song = new MusicItemInfo();
        song.title = "Harbour Lights";
        File cover = new File(CoverStorage.getCoverDir(), HashUtils.hash(song.getQuery()) + "_5.jpg");
        assertTrue(cover.createNewFile());
        Intent intent = new Intent(app, LibPhotoSelectActivity.class).putExtra("musicItemInfo", song);
        LibPhotoSelectActivity activity = Robolectric.buildActivity(LibPhotoSelectActivity.class, intent).setup().get();

        activity.onMediaSelected(Uri.fromFile(photo));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        Thread.sleep(300);

        assertTrue(cover.exists());
    }
}
