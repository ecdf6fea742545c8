package com.galvalia.app.youtube.ui;

import android.app.Application;

import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubsite.SiteServer;

/**
 * The set-up that the streaming site's screen tests share: the site's stand-in (stubsite.SiteServer),
 * started once for each test class, and the feature service the screens ask, registered before each test.
 */
public abstract class SiteScreenBase {
    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.start();
    }

    @Before
    public void registerFeatures() {
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
    }
}
