package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.util.MusicNavigator;
import com.torlabex.download.engine.db.ArtistInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import musicsources.MusicServer;

/** An artist page opened through MusicNavigator shows what the catalogue says of the artist and their songs. */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailActivityTest {
    private MusicServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void artistPageShowsTheCataloguesDescription() throws Exception {
        server = MusicServer.start();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArtistInfo artist = new ArtistInfo();
        artist.apiSource = "apple";
        artist.thirdArtistId = "1104";
        artist.name = "The Tides";
        artist.avatarUrl = "http://127.0.0.1/none.png";
        MusicNavigator.startArtistDetail(caller, artist);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ArtistDetailActivity activity = Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get();
        TextView description = activity.findViewById(R.id.about_view).findViewById(R.id.description_tv);
        TestSupport.waitFor(() -> description.getText().length() != 0);
        assertEquals("A four-piece band from the coast whose songs are about the sea.", description.getText().toString());
        View topSongs = activity.findViewById(R.id.top_songs_view);
        assertEquals(View.VISIBLE, topSongs.getVisibility());
    }
}
