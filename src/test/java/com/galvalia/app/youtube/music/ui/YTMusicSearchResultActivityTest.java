package com.galvalia.app.youtube.music.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.ui.SiteScreenBase;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The music search shows the top result and one page per tab of the site; an album row opens the album's screen with its songs;
 * the top song plays with its artist.
 */
@RunWith(RobolectricTestRunner.class)
public class YTMusicSearchResultActivityTest extends SiteScreenBase {
    @Test
    public void topResultAndTheAlbumsTabWhoseRowOpensTheAlbum() throws Exception {
        Intent intent = new Intent(app, YTMusicSearchResultActivity.class).putExtra("keyword", "aurora");
        YTMusicSearchResultActivity activity = Robolectric.buildActivity(YTMusicSearchResultActivity.class, intent).setup().get();

        TestSupport.waitFor(Duration.ofMillis(50), () -> activity.findViewById(R.id.titleTV) != null);
        assertEquals("Glass River", String.valueOf(((TextView) activity.findViewById(R.id.titleTV)).getText()));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Albums", String.valueOf(tabs.getTabAt(3).getText()));

        tabs.getTabAt(3).select();
        RecyclerView[] list = new RecyclerView[1];
        TestSupport.waitFor(Duration.ofMillis(50), () -> activity.getSupportFragmentManager().findFragmentByTag("f3") != null
                && (list[0] = activity.getSupportFragmentManager().findFragmentByTag("f3").getView().findViewById(R.id.recycler_view)).getChildCount() > 0
                && "Northern Lights".contentEquals(((TextView) list[0].getChildAt(0).findViewById(android.R.id.text1)).getText()));
        assertEquals(1, list[0].getAdapter().getItemCount());
        list[0].getChildAt(0).performClick();

        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(YTMPlaylistSongsActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("MPREb_catalogue01", ((YTMPlaylist) album.getSerializableExtra("YTMPlaylist")).browseId);

        // The album screen lists the album's songs
        YTMPlaylistSongsActivity songs = Robolectric.buildActivity(YTMPlaylistSongsActivity.class, album).setup().get();
        RecyclerView rows = songs.findViewById(R.id.playlist_recycler_view);
        TestSupport.waitFor(Duration.ofMillis(50), () -> YTMArtistDetailActivityTest.texts(rows).contains("Glass River"));
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void topSongPlaysWithItsArtist() throws Exception {
        Intent intent = new Intent(app, YTMusicSearchResultActivity.class).putExtra("keyword", "aurora");
        YTMusicSearchResultActivity activity = Robolectric.buildActivity(YTMusicSearchResultActivity.class, intent).setup().get();
        TestSupport.waitFor(Duration.ofMillis(50), () -> activity.findViewById(R.id.titleTV) != null
                && "Glass River".contentEquals(((TextView) activity.findViewById(R.id.titleTV)).getText()));

        // the top card "Song • Aurora Lane": its Play hands the song with its artist to the player
        activity.findViewById(R.id.playBtn).performClick();
        MusicItemInfo song = (MusicItemInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("musicInfo");
        assertEquals("Glass River", song.getTrack());
        assertEquals("Aurora Lane", song.getArtist());
    }

    /** A tab whose search finds nothing shows an empty page, not "Loading failed / Retry". */
    @Test
    public void aTabWithNoResultsShowsAnEmptyPage() throws Exception {
        Intent intent = new Intent(app, YTMusicSearchResultActivity.class).putExtra("keyword", "glass");
        YTMusicSearchResultActivity activity = Robolectric.buildActivity(YTMusicSearchResultActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        TestSupport.waitFor(Duration.ofMillis(50), () -> tabs.getTabCount() > 3);
        assertEquals("Albums", String.valueOf(tabs.getTabAt(3).getText()));

        tabs.getTabAt(3).select();
        View[] status = new View[1];
        TestSupport.waitFor(Duration.ofMillis(50), () -> activity.getSupportFragmentManager().findFragmentByTag("f3") != null
                && (status[0] = activity.getSupportFragmentManager().findFragmentByTag("f3").getView().findViewById(R.id.status_view)).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("f3").getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
