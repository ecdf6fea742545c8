package featureinit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrelor.MApplication;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start marks a fresh install as a new user, not an upgrading one. */
@RunWith(RobolectricTestRunner.class)
public class FeatureInitTaskTest {
    @Test
    public void startOfAFreshInstallMarksANewUser() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MApplication);

        assertTrue(FeatureSwitchUtils.isNewUser());
        assertFalse(FeatureSwitchUtils.isUpgradeUserDetected());
    }
}
