package com.galvalia.music.base.thirdapi.apple;

import static org.junit.Assert.assertEquals;

import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;

import matchserver.LocalMatchServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's start runs the token task, which fetches the music-catalogue token
 * from the app's own server (the setting "music.server.base", read as the app starts) and caches it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppleTokenManagerTest {
    private static LocalMatchServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalMatchServer(0);
        System.setProperty("music.server.base", server.baseUrl().replaceAll("/$", ""));
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("music.server.base");
        server.close();
    }

    @Test
    public void theHomeStartFetchesAndCachesTheToken() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        TestSupport.waitFor(() -> AppleTokenManager.loadCachedToken() != null);
        assertEquals(AppleTokenManager.loadCachedToken().token, AppleTokenManager.getToken());
    }
}
