package com.torlabex.fb.download.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.elrelor.lib.base.ui.MDownloadManagerActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import app.library.ui2.DownloadLibraryFragment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    @Test
    public void theManagerActionShowsTheDownloadTabs() {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        Intent intent = new Intent("com.elrelor.action.download.manager").setPackage("com.elrelor");
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null);
        MDownloadManagerActivity activity = Robolectric.buildActivity(MDownloadManagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.download_manager_container) instanceof DownloadLibraryFragment);
    }
}
