package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.torlabex.download.engine.db.AlbumInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import musicsources.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class ArtistApiTest {

    @After
    public void tearDown() {
        System.clearProperty("music.server.base");
        System.clearProperty("music.spotify.base");
    }

    @Test
    public void fetchAlbum_readsTheServersReply_andAnUnsetSourceIsOff() throws Exception {
        MusicServer server = MusicServer.start();
        try {
            Object[] result = new Object[2];
            CountDownLatch latch = new CountDownLatch(1);
            ArtistApi.fetchAlbum("sp_al1", new TApiListener() {
                @Override
                public void onSuccess(Object data) {
                    result[0] = data;
                    latch.countDown();
                }

                @Override
                public void onError(String request, int code, String message) {
                    result[1] = code;
                    latch.countDown();
                }
            });
            latch.await(10, TimeUnit.SECONDS);
            assertEquals("sp_al1", ((AlbumInfo) result[0]).thirdAlbumId);
            assertEquals("Harbour", ((AlbumInfo) result[0]).name);
            assertEquals(2, ((AlbumInfo) result[0]).tSongInfoList.size());
        } finally {
            server.stop();
        }

        // No address for the Spotify source: the blocking lookups give nothing.
        assertNull(CoverFetcher.findArtistIdByName("Blue"));
        int[] code = {0};
        ArtistApi.request("", "album", AlbumInfo.class, new TApiListener() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String request, int errorCode, String message) {
                code[0] = errorCode;
            }
        });
        assertEquals(-1, code[0]);
    }
}
