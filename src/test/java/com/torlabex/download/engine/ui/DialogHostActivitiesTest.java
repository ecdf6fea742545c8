package com.torlabex.download.engine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.util.UrlValidator;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ui.dialog.ActivityExitDialog;
import app.ui.dialog.ProBannerDialog;

/** The transparent screens that only host one dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogHostActivitiesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
    }

    private static Dialog dialogShownBy(Class<? extends Activity> screen, Intent intent) {
        Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return ShadowDialog.getLatestDialog();
    }

    /** After a download the app opens the pro banner screen, which shows the banner. */
    @Test
    public void aFinishedDownloadOpensTheProBanner() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadItem item = new DownloadItem("https://video.example/v/1");
        item.title = "Clip";
        UrlValidator.openReviewActivity(caller, item);
        Intent banner = shadowOf(caller).getNextStartedActivity();
        assertEquals(ReviewWhenDownloadActivity.class.getName(), banner.getComponent().getClassName());

        Dialog dialog = dialogShownBy(ReviewWhenDownloadActivity.class, banner);
        assertTrue(dialog instanceof ProBannerDialog);
        assertTrue(dialog.isShowing());
    }

    /** The engine-crashed screen shows its exit dialog. */
    @Test
    public void theEngineCrashedScreenShowsItsDialog() {
        Dialog dialog = dialogShownBy(EngineCrashedActivity.class, new Intent(app, EngineCrashedActivity.class));
        assertTrue(dialog instanceof ActivityExitDialog);
        assertTrue(dialog.isShowing());
    }
}
