package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.player.SubtitleHelper;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.sun.net.httpserver.HttpServer;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadSubtitleActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("subtitle.search.base");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void answer(HttpServer server, String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** A search lists the service's results; downloading one stores it as the item's first track. */
    @Test
    public void searchListsResults_andDownloadStoresTheTrack() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String[] query = new String[1];
        server.createContext("/search", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] bytes = ("[{\"name\":\"Big Movie\",\"fileName\":\"big.movie.srt\",\"url\":\"" + base
                    + "/files/big.srt\",\"format\":\"srt\",\"language\":\"en\",\"size\":2048,\"downloadCount\":7}]")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answer(server, "/files/big.srt", "1\n00:00:01,000 --> 00:00:02,000\nHi there\n");
        server.start();
        try {
            System.setProperty("subtitle.search.base", base);
            Framework.init(RuntimeEnvironment.getApplication());
            Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
            MusicItemInfo item = new MusicItemInfo();
            item.src = "/sdcard/Movies/big.mp4";
            item.title = "Big Movie";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadSubtitleActivity.class)
                    .putExtra("musicItemInfo", item);
            DownloadSubtitleActivity activity = Robolectric.buildActivity(DownloadSubtitleActivity.class, intent).setup().get();

            EditText input = activity.findViewById(R.id.search_input);
            input.setText("Big Movie");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            RecyclerView list = activity.findViewById(R.id.subtitle_list);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(1, list.getAdapter().getItemCount());
            assertTrue(query[0], query[0].contains("query=big movie"));

            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_btn).performClick();
            waitFor(activity::isFinishing);
            assertTrue(activity.isFinishing());
            List<SubtitleCueUtils.SubtitleCue> cues = SubtitleHelper.readSubtitleEntries(activity, item, MediaPlayer.SubtitleIndex.SUB1);
            assertEquals(1, cues.size());
            assertEquals("Hi there", cues.get(0).text);
        } finally {
            server.stop(0);
        }
    }
}
