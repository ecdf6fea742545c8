package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torlabex.download.engine.ui.ThirdWebLoginActivity;
import com.torlabex.download.engine.util.CookieUtils;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiUrls;
import app.res.ids.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RobotRepairDialogTest {
    private Activity activity;
    private String url;

    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        url = String.format(ApiUrls.getVideoUrlFormat(), "abc123");
    }

    private Intent retry() {
        RobotRepairDialog dialog = new RobotRepairDialog(activity, url);
        dialog.show();
        dialog.findViewById(ViewIds.action_btn).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void retryOpensTheSiteLoginPage() {
        Intent intent = retry();
        assertEquals(ThirdWebLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://m.youtube.com/feed/library", intent.getStringExtra("loginUrl"));
    }

    @Test
    public void aLoggedInSiteThatStillRefusesOnlyCloses() {
        CookieUtils.saveCookie(url, "LOGIN_INFO=x; PREF=y");
        assertNull(retry());
    }
}
