package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvalia.ringtone.mode.Ringtone;
import com.galvalia.ringtone.mode.RingtoneCategory;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import data.RingtoneRepository;
import ringtonecdn.RingtoneCdnServer;

@RunWith(RobolectricTestRunner.class)
public class RingtoneCatalogueTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RingtoneCdnServer cdn;

    @Before
    public void setUp() throws Exception {
        Framework.init(app);
        cdn = RingtoneCdnServer.start(new File("src/main/res/raw/ringtone_catalogue.json"));
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    private CompletableFuture<Object> download(Ringtone ringtone) {
        CompletableFuture<Object> result = new CompletableFuture<>();
        RingtoneDownloader.download(app, ringtone, new RingtoneDownloader.DownloadListener() {
            @Override
            public void onDownloaded(File file) {
                result.complete(file);
            }

            @Override
            public void onProgress(long downloadedSize, long total) {
            }

            @Override
            public void onError(String error) {
                result.complete(error);
            }
        });
        return result;
    }

    @Test
    public void aCategoryRingtoneIsDownloadedFromItsSignedAddressAndRemembered() throws Exception {
        List<RingtoneCategory> categories = RingtoneRepository.getCategories(app);
        assertEquals(3, categories.size());
        assertEquals(3, categories.get(0).itemCount);
        List<Ringtone> ringtones = RingtoneRepository.getRingtones(app, categories.get(0).categoryId);
        Ringtone bell = ringtones.get(0);
        assertFalse(bell.hasDownloaded());
        assertTrue(RingtoneChecker.check(app));

        File file = (File) download(bell).get(10, TimeUnit.SECONDS);
        assertTrue(file.length() > 8000);
        RingtoneRepository.markDownloaded(app, bell, file);
        Ringtone downloaded = RingtoneRepository.getRingtones(app, bell.categoryId).get(0);
        assertEquals(file.getAbsolutePath(), downloaded.filePath);
        // Still the same ringtone (the player keeps playing it) now that it plays from the file.
        assertEquals(bell, downloaded);
    }

    @Test
    public void aRingtoneTheServerDoesNotHoldFails() throws Exception {
        Ringtone unknown = new Ringtone();
        unknown.categoryId = "rc_classic";
        unknown.name = "Not in the catalogue";
        assertEquals("HTTP 404", download(unknown).get(10, TimeUnit.SECONDS));
    }

    @Test
    public void favouritesAndSearchFollowTheCatalogue() {
        Ringtone rain = RingtoneRepository.search(app, "RAIN").get(0);
        assertEquals("Rain", rain.name);
        assertTrue(RingtoneRepository.search(app, "%").isEmpty());
        assertTrue(RingtoneRepository.getFavorites(app).isEmpty());
        RingtoneRepository.setFavorite(app, rain.id, true);
        assertTrue(RingtoneRepository.isFavorite(app, rain.id));
        assertEquals(List.of("Rain"), RingtoneRepository.getFavorites(app).stream().map(r -> r.name).collect(java.util.stream.Collectors.toList()));
        RingtoneRepository.setFavorite(app, rain.id, false);
        assertFalse(RingtoneRepository.isFavorite(app, rain.id));
    }
}
