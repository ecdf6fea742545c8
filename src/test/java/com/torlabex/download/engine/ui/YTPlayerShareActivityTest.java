package com.torlabex.download.engine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.linux.LinuxPaths;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class YTPlayerShareActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
    }

    @After
    public void tearDown() {
        FileUtils.deleteRecursively(new File(LinuxPaths.rootDir));
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setPackage("com.elrelor");
    }

    /** With the engine installed, a shared link of another site goes to the app's download page. */
    @Test
    public void anotherSitesSharedLinkOpensTheDownloadPage() {
        assertTrue(new File(LinuxPaths.ytDlpDir).mkdirs());
        YTPlayerShareActivity activity = Robolectric.buildActivity(YTPlayerShareActivity.class,
                share("Watch this: https://video.example/v/42")).setup().get();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elrelor.action.download", page.getAction());
        assertEquals("https://video.example/v/42", page.getStringExtra("url"));
        assertNotNull(app.getPackageManager().resolveActivity(page, 0));
        assertTrue(activity.isFinishing());
    }

    /** The first shared video of the streaming site opens the first-play guide before it plays. */
    @Test
    public void theFirstSharedSiteVideoOpensTheFirstPlayGuide() {
        YTPlayerShareActivity activity = Robolectric.buildActivity(YTPlayerShareActivity.class,
                share("https://www.youtube.com/watch?v=abcdefghijk")).setup().get();

        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(YTPlaySupportActivity.class.getName(), guide.getComponent().getClassName());
    }
}
