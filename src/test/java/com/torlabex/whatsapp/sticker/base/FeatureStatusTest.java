package com.torlabex.whatsapp.sticker.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;
import com.torlabex.whatsapp.sticker.util.ServerTimeSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class FeatureStatusTest {
    @Test
    public void aBackedUpStatusGivesTheSwitchesBackOnRestore() {
        Framework.init(RuntimeEnvironment.getApplication());
        PreferenceStore.putBoolean("feature_switch_manual_ytm_search", true);
        ServerTimeSync.setInstallServerTime(1_700_000_000_000L);
        FeatureStatus saved = FeatureStatus.create();
        assertTrue(saved.isYTMSearchSupport);
        assertFalse(saved.isYTDownloadSupport);

        PreferenceStore.remove("feature_switch_manual_ytm_search");
        PreferenceStore.remove("install_server_time");
        assertFalse(FeatureStatus.create().isYTMSearchSupport);

        FeatureSwitchUtils.applyFeatureStatus(saved);
        FeatureStatus restored = FeatureStatus.create();
        assertTrue(restored.isYTMSearchSupport);
        assertFalse(restored.isYTDownloadSupport);
        assertEquals(1_700_000_000_000L, restored.installServerTimestamp);
    }
}
