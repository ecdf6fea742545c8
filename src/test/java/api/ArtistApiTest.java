package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.sun.net.httpserver.HttpServer;
import com.torlabex.download.engine.db.AlbumInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArtistApiTest {

    @After
    public void tearDown() {
        System.clearProperty("music.server.base");
        System.clearProperty("music.spotify.base");
    }

    @Test
    public void fetchAlbum_readsTheServersReply_andAnUnsetSourceIsOff() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/album", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            byte[] body = ("{\"thirdAlbumId\":\"" + query.substring(3) + "\",\"name\":\"Blue\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("music.server.base", "http://127.0.0.1:" + server.getAddress().getPort());
            Object[] result = new Object[2];
            CountDownLatch latch = new CountDownLatch(1);
            ArtistApi.fetchAlbum("12345", new TApiListener() {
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
            assertEquals("12345", ((AlbumInfo) result[0]).thirdAlbumId);
            assertEquals("Blue", ((AlbumInfo) result[0]).name);
        } finally {
            server.stop(0);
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
