package ytmusic;

import static com.galvalia.app.youtube.api.request.YTMRequestTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import config.RemoteConfig;
import stubsite.SiteServer;

/** The direct music search (MusicApiHelper's song fallback) reads the site's song rows with the key from the app's config. */
@RunWith(RobolectricTestRunner.class)
public class YtMusicSearchTest {
    @Before
    public void startSite() throws Exception {
        SiteServer.start();
        Framework.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void findsTheSongsWithTheConfiguredKey() throws Exception {
        // the app's own server hands the key out in its config (music/yt_app_key)
        RemoteConfig.save(RuntimeEnvironment.getApplication(), "{\"music\":{\"yt_app_key\":\"local-catalogue-key\"}}");
        List<YTMItem> songs = (List<YTMItem>) call(l -> YtMusicSearch.searchMusic("harbor", l));

        assertEquals(2, songs.size());
        assertEquals("Harbor Song", songs.get(0).title);
        assertEquals("The Quiet Harbors", songs.get(0).artistName);
        assertEquals("cat00000003", songs.get(0).id);
    }

    @Test
    public void withoutAKeyTheSiteRefusesAndNothingIsFound() throws Exception {
        List<YTMItem> songs = (List<YTMItem>) call(l -> YtMusicSearch.searchMusic("harbor", l));

        assertTrue(songs.isEmpty());
    }
}
