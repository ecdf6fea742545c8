package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;
import musicsources.MusicServer;

/**
 * Each category that the start's refreshes stored (the app's server's
 * releases and the music service's categories) opens on its playlists from the music service.
 */
@RunWith(RobolectricTestRunner.class)
public class SPCategoryPlaylistActivityTest {
    private MusicServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void eachStoredCategoryListsItsPlaylists() throws Exception {
        server = MusicServer.start();
        AppServer appServer = AppServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            SpotifyCategoryHelper.refreshCategories(0, true);
            SpotifyCategoryHelper.refreshCategories(1, true);
            List<String> titles = Arrays.asList("All", "Charts", "New Releases", "Pop", "Rock", "Folk");
            TestSupport.waitFor(() -> titles.equals(titlesOf(SpotifyCategoryHelper.getCategories(app))));

            // what the category home's tile does (CategoryAdapter2.openCategory)
            for (Object category : SpotifyCategoryHelper.getCategories(app)) {
                SPCategoryPlaylistActivity page = Robolectric.buildActivity(SPCategoryPlaylistActivity.class,
                        new Intent(app, SPCategoryPlaylistActivity.class).putExtra("tCategory", (TCategory) category)).setup().get();
                RecyclerView list = page.findViewById(R.id.recycler_view);
                TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
                if (((TCategory) category).title.equals("Pop")) {
                    // Ona's, Mio's and Aurora Lane's albums and playlists
                    assertEquals(6, list.getAdapter().getItemCount());
                }
            }
        } finally {
            appServer.stop();
        }
    }

    /** After a failed first page, Retry asks again and lists what the service now answers. */
    @Test
    public void retryAfterAFailedPageListsThePlaylists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TCategory rock = new TCategory();
        rock.id = "rock";
        rock.title = "Rock";
        // no music service yet: the first page fails
        SPCategoryPlaylistActivity page = Robolectric.buildActivity(SPCategoryPlaylistActivity.class,
                new Intent(app, SPCategoryPlaylistActivity.class).putExtra("tCategory", rock)).setup().get();
        TestSupport.waitFor(() -> page.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);

        server = MusicServer.start();
        page.findViewById(R.id.action_btn).performClick();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // The Tides' two albums and playlist
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    private static List<String> titlesOf(List categories) {
        List<String> titles = new ArrayList<>();
        for (Object category : categories) {
            titles.add(((TCategory) category).title);
        }
        return titles;
    }
}
