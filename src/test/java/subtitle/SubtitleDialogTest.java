package subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.galvalia.app.youtube.api.model.YTSubtitle;
import com.galvalia.app.youtube.music.api.YTMusicServiceImpl;
import com.sun.net.httpserver.HttpServer;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SubtitleDialogTest {

    @After
    public void tearDown() {
        System.clearProperty("yt.host");
    }

    /** The video's captions open in the summary dialog, read from the site's caption track. */
    @Test
    public void showSummary_listsTheCaptionTrack_andCopiesItsText() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/timedtext", exchange -> {
            byte[] body = ("<transcript><text start=\"0.5\" dur=\"2\">Hello</text>"
                    + "<text start=\"3\" dur=\"1\">It&amp;#39;s me</text></transcript>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("yt.host", "http://127.0.0.1:" + server.getAddress().getPort());
            Framework.init(RuntimeEnvironment.getApplication());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            YTSubtitle subtitle = new YTSubtitle();
            subtitle.name = "English";
            subtitle.languageCode = "en";
            subtitle.baseUrl = "/api/timedtext?v=abc&lang=en";
            MusicItemInfo track = new MusicItemInfo();
            track.title = "Song";

            new YTMusicServiceImpl().showSummary(activity, track, Collections.singletonList(subtitle));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            RecyclerView list = dialog.findViewById(R.id.yt_subtitle_list);
            for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 2; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, list.getAdapter().getItemCount());

            dialog.findViewById(R.id.yt_subtitle_copy).performClick();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("Hello\nIt's me\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            server.stop(0);
        }
    }
}
