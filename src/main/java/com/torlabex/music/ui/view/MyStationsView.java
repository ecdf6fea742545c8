/*
 * Shows the stations returned by a radio_type=1 query in a horizontal list. Its empty view has a
 * button that calls MusicUtils.setArtistRadioBackIntent and then opens
 * SelectStationArtistActivity. Data loads once in the constructor and again whenever
 * ListenerRegistry fires RADIO_CHANGED while the view is attached.
 */
package com.torlabex.music.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvalia.music.base.db.PRadioInfo;
import com.galvalia.music.base.ui.SelectStationArtistActivity;
import com.galvalia.music.base.util.MusicUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;

import radio.RadioConstants;
import radio.RadioQueryHelper;

import res.AppIds;
import res.AppLayouts;

import app.music.adapter.RadioStationAdapter2;

public class MyStationsView extends LinearLayout {

    private RadioStationAdapter2 mAdapter;
    private RecyclerViewForEmpty mRecyclerView;
    /**
     * Held in a field so the same Runnable instance given to register can be passed to unregister.
     */
    private Runnable mRefreshRunnable = () -> refreshData();

    public MyStationsView(Context context) {
        this(context, null);
    }

    public MyStationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppLayouts.stations, this);
        bindView(this);
        initEmptyView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new RadioStationAdapter2(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
        loadData();
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(AppIds.recyclerView);
    }

    private void initEmptyView() {
        // Inflated with no parent, then handed to RecyclerViewForEmpty through setEmptyView.
        View emptyView = LayoutInflater.from(getContext()).inflate(AppLayouts.emptyStation, null);
        emptyView.findViewById(AppIds.createRadioBtn).setOnClickListener(v -> switchCreateRadioActivity());
        mRecyclerView.setEmptyView(emptyView);
    }

    private void loadData() {
        // The query runs on the calling thread, either the constructor's or whichever thread
        // ListenerRegistry uses; only the adapter update is posted to the UI thread. The cast
        // requires queryRadios to return an ArrayList.
        ArrayList<PRadioInfo> stations = (ArrayList<PRadioInfo>) RadioQueryHelper.queryRadios(getContext(), "radio_type=1", null);
        ThreadUtils.runOnUiThread(() -> {
            // A trailing empty entry is appended when the list is not empty.
            if (!CollectionUtils.isEmpty(stations)) {
                stations.add(new PRadioInfo());
            }
            // With 3 stored stations the adapter receives 4 entries; an empty or null result is
            // passed unchanged.
            mAdapter.setStations(stations);
        });
    }

    private void refreshData() {
        loadData();
    }

    private void switchCreateRadioActivity() {
        MusicUtils.setArtistRadioBackIntent(getContext());
        Intent intent = new Intent(getContext(), SelectStationArtistActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means RADIO_CHANGED triggers a reload
        // only while the view is in a window.
        ListenerRegistry.getInstance().register(getContext(), mRefreshRunnable, RadioConstants.RADIO_CHANGED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ListenerRegistry.getInstance().unregister(getContext(), mRefreshRunnable);
        // Calls the adapter's detach hook directly when the view leaves the window.
        if (mAdapter != null) {
            mAdapter.onDetachedFromRecyclerView(mRecyclerView);
        }
    }
}
