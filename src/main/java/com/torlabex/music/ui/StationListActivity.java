/*
 * Lists the radio stations whose radio_type is 1 in a RecyclerViewForEmpty and reloads them
 * whenever ListenerRegistry delivers RadioConstants.STATIONS_CHANGED_ACTION. The first list is
 * queried in onCreate; each change notice runs reloadTask, which queries again and hands the
 * result to the adapter on the UI thread. If a reload returns no stations, the activity closes.
 */
package com.torlabex.music.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.List;

import app.music.adapter.RadioStationAdapter;
import app.base.ToolbarBaseActivity;
import radio.RadioConstants;
import radio.RadioQueryHelper;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

public class StationListActivity extends ToolbarBaseActivity {
    private RecyclerViewForEmpty recyclerView;
    private RadioStationAdapter adapter;
    /**
     * Held in a field so the same Runnable instance is passed to register and unregister; a new
     * method reference would not match when unregistering.
     */
    private Runnable reloadTask = this::reloadStations;

    private void bindViews() {
        recyclerView = findViewById(AppIds.recyclerView);
    }

    private void reloadStations() {
        loadStationsAsync();
    }

    /**
     * Null or empty results finish the screen. Only reloads pass through here, so an empty first
     * query in onCreate leaves the screen open with an empty list.
     */
    private void onStationsLoaded(List stations) {
        if (CollectionUtils.isEmpty(stations)) {
            finish();
            return;
        }

        adapter.updateStations(stations);
    }

    private List queryStations() {
        return RadioQueryHelper.query(this, "radio_type=1", null);
    }

    /**
     * The query runs on whatever thread calls this; only the adapter update is posted to the UI
     * thread.
     */
    private void loadStationsAsync() {
        List stations = queryStations();
        ThreadUtils.runOnUiThread(() -> onStationsLoaded(stations));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.stationListLayout);
        bindViews();

        setTitle(AppStrings.stationTitle);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The first query runs synchronously on the UI thread before the adapter is attached.
        adapter = new RadioStationAdapter(getContext(), queryStations());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        ListenerRegistry.getInstance().register(getContext(), reloadTask,
                RadioConstants.STATIONS_CHANGED_ACTION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the registry stops calling back into a
        // destroyed activity.
        ListenerRegistry.getInstance().unregister(getContext(), reloadTask);
    }
}
