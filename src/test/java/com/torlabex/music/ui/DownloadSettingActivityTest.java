package com.torlabex.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;

import com.elrelor.R;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.whatsapp.sticker.base.BaseConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragment.HomeTabsTest;

@RunWith(RobolectricTestRunner.class)
public class DownloadSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The Wi-Fi settings action opens download settings; the count bar stores the count and shows it. */
    @Test
    public void countBarStoresTheSmartDownloadCount() throws Exception {
        Intent intent = new Intent(BaseConstants.getWifiSettingsAction()).addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(app.getPackageName());
        String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(DownloadSettingActivity.class.getName(), target);
        DownloadSettingActivity screen = Robolectric.buildActivity(DownloadSettingActivity.class, intent).setup().get();

        ((SeekBar) screen.findViewById(R.id.concurrency_seek_bar)).setProgress(120);

        assertEquals(120, AutoPlaySettings.getMaxCount());
        assertNotNull(HomeTabsTest.waitForText(screen.getWindow().getDecorView(),
                screen.getString(R.string.concurrency_format, 120)));
    }
}
