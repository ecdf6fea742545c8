package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.util.MusicNavigator;
import com.sun.net.httpserver.HttpServer;
import com.torlabex.download.engine.db.ArtistInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Job 19: an artist page opened through MusicNavigator shows what the catalogue says of the artist. */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailActivityTest {
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("music.server.base");
    }

    @Test
    public void artistPageShowsTheCataloguesDescription() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/artist/views", exchange -> {
            byte[] body = ("{\"description\":\"Band from " + exchange.getRequestURI().getQuery() + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("music.server.base", "http://127.0.0.1:" + server.getAddress().getPort());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArtistInfo artist = new ArtistInfo();
        artist.apiSource = "apple";
        artist.thirdArtistId = "42";
        artist.name = "Harbour";
        artist.avatarUrl = "http://127.0.0.1/none.png";
        MusicNavigator.startArtistDetail(caller, artist);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ArtistDetailActivity activity = Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get();
        TextView description = activity.findViewById(R.id.about_view).findViewById(R.id.description_tv);
        TestSupport.waitFor(() -> description.getText().length() != 0);
        assertEquals("Band from id=42", description.getText().toString());
    }
}
