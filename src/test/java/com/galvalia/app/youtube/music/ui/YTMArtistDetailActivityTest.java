package com.galvalia.app.youtube.music.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.ui.SiteScreenBase;
import com.galvalia.music.base.util.MusicNavigator;
import com.torlabex.download.engine.db.ArtistInfo;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An artist of the site opens its page with its songs and albums; "see all" lists all its songs or all its albums. */
@RunWith(RobolectricTestRunner.class)
public class YTMArtistDetailActivityTest extends SiteScreenBase {
    public static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void artistPageShowsSongsAndAlbums() throws Exception {
        ArtistInfo artist = new ArtistInfo("UCcatalogue0000000000001", "Aurora Lane");
        artist.apiSource = "youtube";
        Intent intent = MusicNavigator.createArtistDetailIntent(artist);
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        YTMArtistDetailActivity activity = Robolectric.buildActivity(YTMArtistDetailActivity.class, intent).setup().get();
        View root = activity.findViewById(android.R.id.content);
        TestSupport.waitFor(Duration.ofMillis(50), () -> texts(root).contains("Paper Moons"));
        assertEquals("Glass River|Paper Moons|River Lights (Live)|See all|Albums|Northern Lights|See all|", texts(activity.findViewById(R.id.container)));

        // the albums row's "See all" lists the artist's albums
        ViewGroup rows = activity.findViewById(R.id.container);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.see_all_btn).performClick();
        Intent albums = shadowOf(activity).getNextStartedActivity();
        assertEquals(YTMMorePlaylistsActivity.class.getName(), albums.getComponent().getClassName());
        YTMMorePlaylistsActivity playlists = Robolectric.buildActivity(YTMMorePlaylistsActivity.class, albums).setup().get();
        View grid = playlists.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(50), () -> texts(grid).contains("Northern Lights"));
        assertEquals("Northern Lights", texts(grid).replaceAll("\\|.*", ""));

        activity.findViewById(R.id.see_all_btn).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(YTMMoreSongsActivity.class.getName(), more.getComponent().getClassName());
        YTMMoreSongsActivity songs = Robolectric.buildActivity(YTMMoreSongsActivity.class, more).setup().get();
        View list = songs.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(50), () -> texts(list).contains("Glass River"));
        assertEquals("|Glass River|Aurora Lane|Paper Moons|Aurora Lane|River Lights (Live)|Aurora Lane|", texts(list).replaceAll("\\|+", "|"));
    }
}
