package app.dialog2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.player.SubtitleHelper;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.sun.net.httpserver.HttpServer;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubtitleDialog2Test {

    @After
    public void tearDown() {
        System.clearProperty("music.translate.base");
    }

    /** Confirming translates the first track, short as it is, into the second. */
    @Test
    public void confirmWritesTheTranslatedSecondTrack() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/translate_a/single", exchange -> {
            String q = "";
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                if (pair.startsWith("q=")) {
                    q = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
                }
            }
            String translated = q.replaceAll("(?m)^(?=.)", "ES:");
            byte[] body = ("[[" + new JSONArray().put(translated).put(q) + "],null,\"en\"]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("music.translate.base", "http://127.0.0.1:" + server.getAddress().getPort());
            Framework.init(RuntimeEnvironment.getApplication());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MusicItemInfo item = new MusicItemInfo();
            item.src = "/sdcard/Movies/translate.mp4";
            SubtitleHelper.parseAndSaveSubtitle(activity, item, MediaPlayer.SubtitleIndex.SUB1,
                    "1\n00:00:01,000 --> 00:00:02,000\nOne\n\n2\n00:00:03,000 --> 00:00:04,000\nTwo\n", "srt");

            SubtitleDialog2 dialog = new SubtitleDialog2(activity, item, MediaPlayer.SubtitleIndex.SUB2);
            dialog.show();
            dialog.findViewById(R.id.action_button).performClick();
            TestSupport.waitFor(() -> SubtitleHelper.readSubtitleEntries(activity, item, MediaPlayer.SubtitleIndex.SUB2).size() >= 2);
            List<SubtitleCueUtils.SubtitleCue> cues = SubtitleHelper.readSubtitleEntries(activity, item, MediaPlayer.SubtitleIndex.SUB2);
            assertEquals(2, cues.size());
            assertEquals("ES:One", cues.get(0).text);
            assertEquals("ES:Two", cues.get(1).text);
        } finally {
            server.stop(0);
        }
    }
}
