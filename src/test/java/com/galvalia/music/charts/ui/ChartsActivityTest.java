package com.galvalia.music.charts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.charts.model.TChartCategory;
import com.galvalia.music.charts.ui.view.ChartArtistSummaryView;
import com.galvalia.music.charts.ui.view.ChartTrackSummaryView;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chartserver.ChartServer;

@RunWith(RobolectricTestRunner.class)
public class ChartsActivityTest {

    /** Without the chart server the summary shipped with the app fills one section per chart. */
    @Test
    public void summaryFillsOneSectionPerChart() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        ChartsActivity activity = Robolectric.buildActivity(ChartsActivity.class).setup().get();
        ViewGroup sections = activity.findViewById(R.id.music_charts_summary_container);
        TestSupport.waitFor(() -> sections.getChildCount() != 0);
        assertEquals(7, sections.getChildCount());
        assertFalse(activity.isFinishing());
    }

    /** Without the chart server a section's song list fails to load; OK on its dialog leaves it. */
    @Test
    public void songListThatFailsToLoadIsLeftFromItsDialog() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        TChartCategory weekly = new TChartCategory();
        weekly.local = "us";
        weekly.chartType = "weekly";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChartsSongsActivity.class).putExtra("chartCategory", weekly);
        ChartsSongsActivity songs = Robolectric.buildActivity(ChartsSongsActivity.class, open).setup().get();

        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(songs.isFinishing());
    }

    /** The weekly section's "see all" lists the region's songs that the chart server ranks. */
    @Test
    public void seeAllListsTheWeeklySongChart() throws Exception {
        ChartServer server = ChartServer.start();
        try {
            Framework.init(RuntimeEnvironment.getApplication());
            RecyclerView list = openWeeklySongs().findViewById(R.id.recycler_view);

            TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() != 0);
            assertEquals(5, list.getAdapter().getItemCount());
            assertEquals("United States", ((TextView) list.getRootView().findViewById(R.id.country_name_tv)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** The summary's artist section opens the artist chart: the region's top artist heads it, the other two are listed. */
    @Test
    public void artistSectionOpensTheArtistChart() throws Exception {
        ChartServer server = ChartServer.start();
        try {
            Framework.init(RuntimeEnvironment.getApplication());
            ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class).setup().get();
            ViewGroup sections = charts.findViewById(R.id.music_charts_summary_container);
            TestSupport.waitFor(() -> sections.getChildCount() != 0);
            ChartArtistSummaryView section = TestSupport.find(sections, ChartArtistSummaryView.class);
            // The section's title is a plain one
            assertEquals("Top artists", ((TextView) section.findViewById(R.id.title_tv)).getText().toString());
            section.findViewById(R.id.see_all_tv).performClick();
            Intent open = shadowOf(charts).getNextStartedActivity();
            ArtistChartActivity artistChart = Robolectric.buildActivity(ArtistChartActivity.class, open).setup().get();
            RecyclerView list = artistChart.findViewById(R.id.recycler_view);

            TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() != 0);
            assertEquals(2, list.getAdapter().getItemCount());
            // Collapsed, the header names the page
            ((AppBarLayout) artistChart.findViewById(R.id.appbar)).setExpanded(false, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(artistChart.getString(R.string.app_music_billboard), ((CollapsingToolbarLayout) artistChart.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        } finally {
            server.stop();
        }
    }

    /**
     * A picked country whose album chart fails to load keeps the list of the country shown and its
     * header, and the loading view goes.
     */
    @Test
    public void albumChartOfAPickedCountryThatFailsKeepsTheCountryShown() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        TChartCategory album = new TChartCategory();
        album.local = "us";
        album.chartType = "album";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChartsAlbumsActivity.class).putExtra("chartCategory", album);
        ChartsAlbumsActivity albums;
        RecyclerView list;
        ChartServer server = ChartServer.start();
        try {
            albums = Robolectric.buildActivity(ChartsAlbumsActivity.class, open).setup().get();
            list = albums.findViewById(R.id.recycler_view);
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() != 0);
        } finally {
            server.stop();
        }
        int shown = list.getAdapter().getItemCount();

        // Without the chart server the picked country's chart, and the default region's, fail.
        ((Toolbar) albums.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_country, 0);
        Intent picker = shadowOf(albums).getNextStartedActivity();
        shadowOf(albums).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("countryCode", "gb"));
        TestSupport.waitFor(() -> albums.getString(R.string.app_data_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, albums.findViewById(R.id.loading_layout).getVisibility());
        assertEquals("United States", ((TextView) albums.findViewById(R.id.country_name_tv)).getText().toString());
        assertEquals(shown, list.getAdapter().getItemCount());
        assertFalse(albums.isFinishing());
    }

    private static ChartsSongsActivity openWeeklySongs() throws Exception {
        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class).setup().get();
        ViewGroup sections = charts.findViewById(R.id.music_charts_summary_container);
        TestSupport.waitFor(() -> sections.getChildCount() != 0);
        TestSupport.find(sections, ChartTrackSummaryView.class).findViewById(R.id.see_all_tv).performClick();
        Intent open = shadowOf(charts).getNextStartedActivity();
        return Robolectric.buildActivity(ChartsSongsActivity.class, open).setup().get();
    }
}
