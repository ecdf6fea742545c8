/*
 * Stand-in for the advrecyclerview library (not served): the base of an expandable adapter. The
 * RecyclerView is given the adapter that RecyclerViewExpandableItemManager wraps around it, which
 * lays the groups and their children out as rows; this adapter's own row methods are not used.
 */
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemAdapter;

public abstract class AbstractExpandableItemAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ExpandableItemAdapter<GVH, CVH> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException("Use the adapter wrapped by RecyclerViewExpandableItemManager");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new IllegalStateException("Use the adapter wrapped by RecyclerViewExpandableItemManager");
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }
}
