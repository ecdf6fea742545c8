package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import app.ui.adapter.ArtistAdapter;
import com.galvalia.music.base.db.PRadioInfo;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import chartserver.ChartServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The station creator lists this week's artist chart from the chart server, most played
 * first; the picked artist goes on to the station editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectStationArtistActivityTest {
    private ChartServer charts;

    @After
    public void tearDown() {
        if (charts != null) {
            charts.stop();
        }
    }

    @Test
    public void pickedChartArtistGoesToTheStationEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        charts = ChartServer.start();
        SelectStationArtistActivity screen = Robolectric.buildActivity(SelectStationArtistActivity.class,
                new Intent(app, SelectStationArtistActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        TestSupport.layout(list);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("The Tides", ((TextView) first.findViewById(R.id.artist_name)).getText().toString());

        first.findViewById(R.id.item_container).performClick();
        screen.findViewById(R.id.done_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateOrEditStationActivity.class.getName(), next.getComponent().getClassName());
        PRadioInfo station = (PRadioInfo) next.getSerializableExtra("data");
        assertEquals("4tides", station.artistInfoList.get(0).thirdArtistId);
    }

    /** An artist picked in the search goes first; the chart's artists move one place down. */
    @Test
    public void searchedArtistGoesFirstAndTheChartMovesDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        charts = ChartServer.start();
        SelectStationArtistActivity screen = Robolectric.buildActivity(SelectStationArtistActivity.class,
                new Intent(app, SelectStationArtistActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        TestSupport.layout(list);
        screen.findViewById(R.id.add_button).performClick();
        ArtistInfo picked = new ArtistInfo();
        picked.name = "Ona";
        picked.thirdArtistId = "ona";
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("artistInfo", picked));
        TestSupport.layout(list);
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("The Tides", ((TextView) second.findViewById(R.id.artist_name)).getText().toString());
    }

    /** The same artist picked twice in the search is one artist of the station. */
    @Test
    public void artistSearchedTwiceIsSelectedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        charts = ChartServer.start();
        SelectStationArtistActivity screen = Robolectric.buildActivity(SelectStationArtistActivity.class,
                new Intent(app, SelectStationArtistActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        ArtistInfo picked = new ArtistInfo();
        picked.name = "Ona";
        picked.thirdArtistId = "ona";
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.add_button).performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("artistInfo", picked));
        }

        screen.findViewById(R.id.done_button).performClick();
        PRadioInfo station = (PRadioInfo) shadowOf(screen).getNextStartedActivity().getSerializableExtra("data");
        assertEquals(1, station.artistInfoList.size());
    }

    /** Artists put back further down the list: the rows above their new place show who sits there now. */
    @Test
    public void replacedArtistsRefreshTheRowsAboveTheirNewPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        charts = ChartServer.start();
        SelectStationArtistActivity screen = Robolectric.buildActivity(SelectStationArtistActivity.class,
                new Intent(app, SelectStationArtistActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        TestSupport.layout(list);
        ArtistAdapter adapter = (ArtistAdapter) list.getAdapter();
        String second = adapter.getArtists().get(1).name;
        ArrayList<ArtistInfo> first = new ArrayList<>();
        first.add(adapter.getArtists().get(0));

        adapter.replaceArtists(1, first);
        TestSupport.layout(list);
        View top = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(second, ((TextView) top.findViewById(R.id.artist_name)).getText().toString());
    }

    /** Editing a station while the chart comes back empty: the screen closes instead of crashing. */
    @Test
    public void editWithoutChartClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        ArrayList<ArtistInfo> station = new ArrayList<>();
        station.add(new ArtistInfo());
        Intent intent = new Intent(app, SelectStationArtistActivity.class)
                .putExtra("isFromEdit", true).putExtra("data", station);
        SelectStationArtistActivity screen = Robolectric.buildActivity(SelectStationArtistActivity.class, intent).setup().get();
        TestSupport.waitFor(screen::isFinishing);
    }
}
