/*
 * Shows a horizontally scrolling row of story trays: a RecyclerView from view_story_tray filled by
 * a HighlightAdapter built over the given list. The only constructor takes the list, so the view
 * is built from code, not inflated from XML.
 */
package com.torlabex.instagram.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter2.HighlightAdapter;

import com.torlabex.download.engine.parse.ins.model.Tray;

import java.util.List;

import res.Ids;
import res.Layouts;

public class StoryTrayView extends LinearLayout {
    private RecyclerView mRecyclerView;
    private HighlightAdapter mAdapter;

    public StoryTrayView(Context context, List<Tray> trays) {
        super(context);
        LayoutInflater.from(context).inflate(Layouts.view_story_tray, this);
        bindView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The horizontal orientation makes the trays scroll sideways in a single row.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The list goes straight to the adapter, and the view keeps no other reference to it.
        mAdapter = new HighlightAdapter(context, trays);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View parent) {
        mRecyclerView = parent.findViewById(Ids.recycler_view);
    }
}
