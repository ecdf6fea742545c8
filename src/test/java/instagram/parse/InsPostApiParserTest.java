package instagram.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.exception.ParseWithErrorUrlException;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class InsPostApiParserTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/p/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            boolean known = exchange.getRequestURI().getPath().equals("/p/abc/") && "__a=1&__d=dis".equals(query);
            byte[] body = (known ? "{\"items\":[{\"id\":\"1_2\",\"code\":\"abc\",\"media_type\":8,"
                    + "\"caption\":{\"text\":\"hello\"},\"user\":{\"pk\":42,\"username\":\"ann\"},"
                    + "\"carousel_media\":["
                    + "{\"media_type\":1,\"image_versions2\":{\"candidates\":[{\"width\":1080,\"height\":1350,\"url\":\"http://img/1.jpg\"}]}},"
                    + "{\"media_type\":2,\"original_width\":720,\"original_height\":1280,"
                    + "\"image_versions2\":{\"candidates\":[{\"width\":720,\"height\":1280,\"url\":\"http://img/2.jpg\"}]},"
                    + "\"video_versions\":[{\"width\":720,\"height\":1280,\"url\":\"http://vid/2.mp4\"}]}]}]}"
                    : "{\"message\":\"not found\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs the blocking parse off the main thread while the main looper delivers the callbacks. */
    private SourceInfo parse(String url) throws Exception {
        FutureTask<SourceInfo> task = new FutureTask<>((Callable<SourceInfo>) () -> new InsPostApiParser().parse(url, false));
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void albumPostBecomesOneMediaItemPerChildWithOwnerAndCaption() throws Exception {
        SourceInfo info = parse(base + "/p/abc/");

        assertEquals(2, info.mediaItemList.size());
        assertEquals("http://img/1.jpg", info.mediaItemList.get(0).getPlayUrl());
        assertTrue(info.mediaItemList.get(1).isVideo());
        assertEquals("http://vid/2.mp4", info.mediaItemList.get(1).getPlayUrl());
        assertEquals("http://img/2.jpg", info.mediaItemList.get(1).getPosterUrl());
        assertEquals(720 / 1280f, info.mediaItemList.get(1).radio, 0.001);
        assertEquals("ann", ((User) info.mExtraData.get("user")).getUsername());
        assertEquals("hello", info.mExtraData.get("content"));
    }

    @Test
    public void failedRequestThrowsWithTheRequestUrl() throws Exception {
        try {
            parse(base + "/p/gone/");
            fail();
        } catch (ParseWithErrorUrlException e) {
            assertTrue(String.valueOf(e.getMessage()).contains("/p/gone/?__a=1&__d=dis"));
        }
    }
}
