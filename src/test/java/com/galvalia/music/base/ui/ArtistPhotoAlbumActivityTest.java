package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.view.ArtistAboutView;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.ui.adapter.ArtistPhotoAdapter;
import chartserver.ChartServer;

/** Jobs B19 / D20: the artist page's photo button opens the artist's photos, loaded from the photo service. */
@RunWith(RobolectricTestRunner.class)
public class ArtistPhotoAlbumActivityTest {
    private ChartServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("music.apple.base");
    }

    @Test
    public void thePhotoButtonShowsTheArtistsPhotosFromThePhotoService() throws Exception {
        server = ChartServer.start();
        // No Apple catalogue address: the name lookup fails at once and the page's name is used.
        System.setProperty("music.apple.base", "");
        Framework.init(RuntimeEnvironment.getApplication());
        Activity artistPage = Robolectric.buildActivity(Activity.class).setup().get();
        ArtistAboutView about = new ArtistAboutView(artistPage);
        ArtistInfo artist = new ArtistInfo();
        artist.name = "Ona";
        about.updateDescription("", artist);
        about.findViewById(R.id.album_tv).performClick();
        Intent intent = shadowOf(artistPage).getNextStartedActivity();

        ArtistPhotoAlbumActivity photos = Robolectric.buildActivity(ArtistPhotoAlbumActivity.class, intent).setup().get();
        RecyclerView grid = photos.findViewById(R.id.recycler_view);
        // Ona's photos as the service drew them, in the list's order.
        TestSupport.waitFor(() -> grid.getChildCount() == 3 && pixel(grid, 0) == 0xffb5179e
                && pixel(grid, 1) == 0xfff72585 && pixel(grid, 2) == 0xff7209b7);
        // The three-column grid that the page asks for, its tiles side by side across the page.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(grid.getChildAt(2).getLeft() > grid.getWidth() / 2);
        List<String> urls = ((ArtistPhotoAdapter) grid.getAdapter()).getPhotoUrls();
        assertTrue(urls.get(0), urls.get(0).startsWith(System.getProperty("music.artistpic.base") + "/pic/7ona/1.png"));
    }

    /** The colour a grid tile shows (the placeholder until its photo has come). */
    private static int pixel(RecyclerView grid, int tile) {
        ImageView photo = grid.getChildAt(tile).findViewById(R.id.cover_image);
        return photo.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }
}
