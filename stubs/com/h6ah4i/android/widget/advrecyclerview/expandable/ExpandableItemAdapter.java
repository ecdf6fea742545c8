/*
 * Stand-in for the advrecyclerview library (com.h6ah4i.android.widget.advrecyclerview, not served
 * by any reachable registry): what an adapter of groups and their children answers.
 */
package com.h6ah4i.android.widget.advrecyclerview.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ExpandableItemAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder> {
    int getGroupCount();

    int getChildCount(int groupPosition);

    long getGroupId(int groupPosition);

    long getChildId(int groupPosition, int childPosition);

    int getGroupItemViewType(int groupPosition);

    int getChildItemViewType(int groupPosition, int childPosition);

    GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    void onBindGroupViewHolder(GVH holder, int groupPosition, int viewType);

    void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition, int viewType);

    /** Whether a tap at (x, y) on the group's row may expand or collapse it. */
    boolean onCheckCanExpandOrCollapseGroup(GVH holder, int groupPosition, int x, int y, boolean expand);
}
