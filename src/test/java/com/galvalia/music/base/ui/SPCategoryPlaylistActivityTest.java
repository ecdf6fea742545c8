package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.thirdapi.TCategory;
import com.galvalia.music.base.util.SpotifyCategoryHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import musicsources.MusicServer;

/** Issue 31.2: a category that the start's refresh stored opens on its playlists from the music service. */
@RunWith(RobolectricTestRunner.class)
public class SPCategoryPlaylistActivityTest {
    private MusicServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aStoredCategoryListsItsPlaylists() throws Exception {
        server = MusicServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SpotifyCategoryHelper.refreshCategories(0, false);
        TestSupport.waitFor(() -> SpotifyCategoryHelper.getCategories(app).size() > 1);
        TCategory pop = (TCategory) SpotifyCategoryHelper.getCategories(app).get(1);
        assertEquals("Pop", pop.title);

        // what the category home's tile does (CategoryAdapter2.openCategory)
        SPCategoryPlaylistActivity page = Robolectric.buildActivity(SPCategoryPlaylistActivity.class,
                new Intent(app, SPCategoryPlaylistActivity.class).putExtra("tCategory", pop)).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Ona's, Mio's and Aurora Lane's albums and playlists
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6);
    }
}
