/*
 * A titled two-column grid of category entries. The constructor inflates the layout, binds the
 * list and title, sets a grid layout manager with a matching spacing decoration, and attaches an
 * empty adapter. updateData sets the title and hands the group's category items to that same
 * adapter.
 */
package com.galvalia.music.base.ui.view;

import app.resources.LayoutIds;
import resources.ViewIds;
import app.ui.adapter.CategoryAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMCategory;
import com.dalmelia.lib.widget.VGridLayoutManager;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;

import java.util.ArrayList;

public class YTMCategoryGroupView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private TextView titleTV;
    private CategoryAdapter mAdapter;

    public YTMCategoryGroupView(Context context) {
        this(context, null);
    }

    public YTMCategoryGroupView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater.from(context).inflate(LayoutIds.layoutCategoryGroup, this);
        bindView(this);

        // Uses two spans; the decoration below reads the span count back from the manager, so the
        // spacing always matches the column count.
        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), 8));

        // Starts from an empty list that updateData feeds.
        mAdapter = new CategoryAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View itemView) {
        mRecyclerView = itemView.findViewById(ViewIds.recyclerView);
        titleTV = itemView.findViewById(ViewIds.titleTV);
    }

    /**
     * Calls appendItems on the one adapter built in the constructor, so a second updateData call
     * gives the same adapter a further batch instead of a fresh one.
     */
    public void updateData(YTMCategory categories) {
        titleTV.setText(categories.title);
        mAdapter.appendItems(categories.categoryItems);
    }

}
