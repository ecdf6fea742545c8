package com.torlabex.music.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.music.util.AvatarUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.fragment.HomeTabsTest;

@RunWith(RobolectricTestRunner.class)
public class AccountAvatarSelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's picture collection as the media store lists it: one photo. */
    public static class Pictures extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            cursor.addRow(new Object[]{7L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        app.getSharedPreferences("local_account", 0).edit().clear().commit();
    }

    /** The backup screen's avatar opens the photo grid; the tapped photo comes back cropped square. */
    @Test
    public void tappedPhotoBecomesASquareAvatar() throws Exception {
        shadowOf(app).grantPermissions(HomeTabsTest.MEDIA_PERMISSIONS);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/images/media/7"), () -> new ByteArrayInputStream(photo.toByteArray()));
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Pictures.class).create(media);
        Framework.getAccountService().login(null);
        Intent account = new Intent(BaseConstants.getAccountAction()).setPackage(app.getPackageName());
        MusicBackupRestoreActivity backup = Robolectric.buildActivity(MusicBackupRestoreActivity.class, account).setup().get();

        backup.findViewById(R.id.avatar_view).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(backup).getNextStartedActivityForResult();
        AccountAvatarSelectActivity picker = Robolectric.buildActivity(AccountAvatarSelectActivity.class, pick.intent).setup().get();
        RecyclerView grid = TestSupport.find(picker.getWindow().getDecorView(), RecyclerView.class);
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(backup).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(AvatarUtils.getAvatarFilePath(), shadowOf(picker).getResultIntent().getStringExtra("path"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(AvatarUtils.getAvatarPath(), size);
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);
    }
}
