package app.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.music.base.thirdapi.TCategory;
import com.galvalia.music.base.ui.view.CategoryListView;
import com.galvalia.music.base.ui.view.YTMCategoryGroupView;
import com.galvalia.music.base.util.SpotifyCategoryHelper;
import com.sun.net.httpserver.HttpServer;
import com.torlabex.music.ui.TrendingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import appserver.AppServer;
import stubsite.SiteServer;

/** The category home that the trending screen holds. */
@RunWith(RobolectricTestRunner.class)
public class CategoryHomeFragmentTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("music.spotify.base");
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The trending screen (the intent the home search builds) lists the "All" entry at once; when
     * the start's category refresh brings the music service's categories, the changed-broadcast
     * makes the home list them after "All", without the excluded "Charts".
     */
    @Test
    public void theCategoryHomeListsTheServicesCategoriesAfterARefresh() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/categories", exchange -> {
            byte[] body = ("{\"hasMore\":false,\"items\":[{\"id\":\"c1\",\"title\":\"Jazz\"},"
                    + "{\"id\":\"c2\",\"title\":\"Top Charts\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("music.spotify.base", "http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();

        TrendingActivity screen = Robolectric.buildActivity(TrendingActivity.class,
                new Intent(app, TrendingActivity.class)).setup().get();
        TestSupport.waitFor(() -> screen.findViewById(R.id.category_list_view) != null
                && ((CategoryListView) screen.findViewById(R.id.category_list_view)).getAdapter() != null);
        CategoryListView list = screen.findViewById(R.id.category_list_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.expand_container).getVisibility());

        // Forced: the start's own refresh may have taken the categories (and their time) already.
        SpotifyCategoryHelper.refreshCategories(0, true);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        TCategory jazz = (TCategory) SpotifyCategoryHelper.getCategories(app).get(1);
        assertEquals("Jazz", jazz.title);
        assertFalse(screen.isFinishing());
    }

    /**
     * The start's refresh of the release categories reads the app's server (its versions, then the
     * region's file), and the home lists them after "All".
     */
    @Test
    public void theCategoryHomeListsTheRegionsCategoriesFromTheAppsServer() throws Exception {
        AppServer appServer = AppServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            TrendingActivity screen = Robolectric.buildActivity(TrendingActivity.class,
                    new Intent(app, TrendingActivity.class)).setup().get();
            SpotifyCategoryHelper.refreshCategories(1, false);
            TestSupport.waitFor(() -> screen.findViewById(R.id.category_list_view) != null
                    && ((CategoryListView) screen.findViewById(R.id.category_list_view)).getAdapter().getItemCount() == 5);
            assertEquals("New Releases", ((TCategory) SpotifyCategoryHelper.getCategories(app).get(2)).title);
        } finally {
            appServer.stop();
        }
    }

    /** The music site's moods and genres, read by the start's refresh, show as groups of tiles below the list. */
    @Test
    public void theCategoryHomeShowsTheMusicSitesMoodsAndGenres() throws Exception {
        SiteServer.start();
        YTStoreHelper.refresh();
        Application app = RuntimeEnvironment.getApplication();

        TrendingActivity screen = Robolectric.buildActivity(TrendingActivity.class,
                new Intent(app, TrendingActivity.class)).setup().get();
        ViewGroup groups = screen.findViewById(R.id.category_container);
        assertEquals(2, groups.getChildCount());
        YTMCategoryGroupView genres = (YTMCategoryGroupView) groups.getChildAt(1);
        assertEquals("Genres", ((TextView) genres.findViewById(R.id.title_tv)).getText().toString());
        RecyclerView grid = genres.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        // two tiles a row on a phone's width
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }
}
