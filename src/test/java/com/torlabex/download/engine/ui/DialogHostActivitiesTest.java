package com.torlabex.download.engine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.music.base.ui.MusicInstallGuideActivity;
import com.torlabex.browser.ui.YTDownloadGuideActivity;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.util.UrlValidator;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ui.dialog.ActivityExitDialog;
import app.ui.dialog.ExitConfirmDialog;
import app.ui.dialog.ProBannerDialog;
import app.ui.dialog.RatingDialog;
import app.ui.dialog.YtPlayGuideDialog;
import appserver.AppServer;
import config.RemoteConfig;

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

    /**
     * The download guide's help item opens the how-to-play screen, whose guide dialog leads on to
     * the first-play guide and closes the screen.
     */
    @Test
    public void theDownloadGuidesHelpShowsHowToPlayAndLeadsToThePlayGuide() {
        YTDownloadGuideActivity guide = Robolectric.buildActivity(YTDownloadGuideActivity.class).setup().get();
        guide.onOptionsItemSelected(new RoboMenuItem());
        Intent howTo = shadowOf(guide).getNextStartedActivity();
        assertEquals(HowPlayYTActivity.class.getName(), howTo.getComponent().getClassName());

        HowPlayYTActivity screen = Robolectric.buildActivity(HowPlayYTActivity.class, howTo).setup().resume().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof YtPlayGuideDialog);
        dialog.findViewById(R.id.action_btn).performClick();
        Intent playGuide = shadowOf(app).getNextStartedActivity();
        assertEquals(YTPlaySupportActivity.class.getName(), playGuide.getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    /** Another app asks for the reward; with ads off the screen answers at once, unrewarded. */
    @Test
    public void theRewardScreenAnswersUnrewardedWhileAdsAreOff() {
        Intent ask = new Intent().setClassName(app.getPackageName(), DownloadRewardProviderActivity.class.getName());
        DownloadRewardProviderActivity screen = Robolectric.buildActivity(DownloadRewardProviderActivity.class, ask).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("result", true));
        assertTrue(screen.isFinishing());
    }

    /** The screens no file of the app opens (started by name) each show their one dialog. */
    @Test
    public void theUncalledHostsShowTheirDialogs() {
        Dialog beta = dialogShownBy(NewBetaVersionActivity.class,
                new Intent(app, NewBetaVersionActivity.class).putExtra("title", "2.0 beta"));
        assertTrue(beta instanceof RatingDialog);
        assertTrue(dialogShownBy(PIPPermissionActivity.class, new Intent(app, PIPPermissionActivity.class))
                instanceof ExitConfirmDialog);
        NormalNotSupportActivity notice = Robolectric.buildActivity(NormalNotSupportActivity.class).setup().get();
        notice.findViewById(R.id.secondary_button).performClick();
        assertTrue(notice.isFinishing());
    }

    /**
     * The companion-app guide (opened by MusicDownloadHelper when no download action is
     * set) sends its open button to the store page, tagged as coming from the guide.
     */
    @Test
    public void theCompanionAppGuideOpensTheStorePage() {
        VideoAppInstallGuideActivity guide = Robolectric.buildActivity(VideoAppInstallGuideActivity.class,
                new Intent(app, VideoAppInstallGuideActivity.class)).setup().get();
        guide.findViewById(R.id.open_button).performClick();
        Intent store = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("guide", store.getData().getQueryParameter("t"));
        assertTrue(guide.isFinishing());
    }

    /**
     * The music companion guide offers the app that the server's config names: its name as the
     * title, the icon the app ships for it, and Install opens its store page from the guide.
     */
    @Test
    public void theMusicCompanionGuideOffersTheAppTheConfigNames() throws Exception {
        AppServer server = AppServer.start();
        try {
            RemoteConfig.save(app, server.config().toString());
        } finally {
            server.stop();
        }
        MusicInstallGuideActivity guide = Robolectric.buildActivity(MusicInstallGuideActivity.class,
                new Intent(app, MusicInstallGuideActivity.class)).setup().get();
        assertEquals("com.galvalia", ((TextView) guide.findViewById(R.id.title)).getText().toString());
        assertTrue(((ImageView) guide.findViewById(R.id.image)).getDrawable() != null);

        guide.findViewById(R.id.install_button).performClick();
        Intent store = shadowOf(guide).getNextStartedActivity();
        assertEquals("com.galvalia", store.getData().getQueryParameter("id"));
        assertEquals("guide", store.getData().getQueryParameter("t"));
    }
}
