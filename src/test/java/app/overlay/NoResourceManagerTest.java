package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.elrelor.R;
import com.torlabex.download.engine.parse.exception.RobotCheckException;
import com.torlabex.download.engine.ui.ThirdWebLoginActivity;
import com.torlabex.fb.download.ui.NoResourceActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import floatwindow.FloatWindow;
import floatwindow.WindowFactory;

@RunWith(RobolectricTestRunner.class)
public class NoResourceManagerTest {
    @Test
    public void overlayAsksARobotCheckedSiteForALoginAndClosesFromItsButton() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        ShadowSettings.setCanDrawOverlays(true);
        NoResourceManager.getInstance().show(app, "https://videos.example/v/1", "", new RobotCheckException());

        FloatWindow window = WindowFactory.get("NoResourceWindow");
        assertTrue(window.isShowing());
        View login = window.getView().findViewById(R.id.tv_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        // No error URL was given, so the page itself is not opened.
        assertEquals(View.GONE, window.getView().findViewById(R.id.tv_error_url).getVisibility());
        login.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ThirdWebLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://videos.example/v/1", intent.getStringExtra("loginUrl"));

        window.getView().findViewById(R.id.iv_close).performClick();
        assertNull(WindowFactory.get("NoResourceWindow"));
    }

    @Test
    public void panelOverAScreenEndsWhenTheUserGoesToLogIn() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        NoResourceManager.getInstance().show(screen, "https://videos.example/v/2", "", new RobotCheckException());
        Intent open = shadowOf(screen).getNextStartedActivity();
        NoResourceActivity panel = Robolectric.buildActivity(NoResourceActivity.class, open).setup().get();

        panel.findViewById(R.id.tv_login).performClick();
        Intent login = shadowOf(panel).getNextStartedActivity();
        assertEquals(ThirdWebLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(panel.isFinishing());
    }
}
