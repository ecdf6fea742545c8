package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedConfigIsReadByPathAndMissingKeysGiveTheDefault() {
        RemoteConfig.save(context, "{\"admob\":{\"show_in_google_search\":true,\"list_ad_height_radio\":\"0.5\"},"
                + "\"music\":{\"backup_period\":\"12\",\"shazam_enabled\":\"false\"}}");

        assertTrue(RemoteConfig.getBoolean(context, false, "admob", "show_in_google_search"));
        assertEquals("0.5", RemoteConfig.getString(context, "0.84", "admob", "list_ad_height_radio"));
        assertEquals(12, RemoteConfig.getInt(context, 1, "music", "backup_period"));
        assertFalse(RemoteConfig.getBoolean(context, true, "music", "shazam_enabled"));
        // Missing group, missing key, a path through a value, and a value of the wrong kind.
        assertEquals("d", RemoteConfig.getString(context, "d", "linux_yt_dlp", "os_md5"));
        assertEquals(7, RemoteConfig.getInt(context, 7, "music", "missing"));
        assertTrue(RemoteConfig.getBoolean(context, true, "admob", "show_in_google_search", "deeper"));
        assertEquals(3, RemoteConfig.getInt(context, 3, "admob", "list_ad_height_radio", "x"));
    }

    @Test
    public void laterSavesReplaceTheirGroupsAndKeepTheOthers() {
        RemoteConfig.save(context, "{\"admob\":{\"a\":1},\"music\":{\"b\":2}}");
        RemoteConfig.save(context, "{\"admob\":{\"c\":3}}");
        RemoteConfig.save(context, "not json");

        assertEquals(0, RemoteConfig.getInt(context, 0, "admob", "a"));
        assertEquals(3, RemoteConfig.getInt(context, 0, "admob", "c"));
        assertEquals(2, RemoteConfig.getInt(context, 0, "music", "b"));
        assertTrue(RemoteConfig.isUpdated());
    }

    @Test
    public void shareLinkAddsTheParameterToTheConfiguredOrStoreLink() {
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&code=ab",
                RemoteConfig.getShareLink(context, "code=ab", "app_support", "app_share"));
        RemoteConfig.save(context, "{\"app_support\":{\"app_share\":\"https://example.org/s\"}}");
        assertEquals("https://example.org/s?code=ab", RemoteConfig.getShareLink(context, "code=ab", "app_support", "app_share"));
    }
}
