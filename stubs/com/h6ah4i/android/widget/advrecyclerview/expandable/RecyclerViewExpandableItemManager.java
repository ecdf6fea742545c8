/*
 * Stand-in for the advrecyclerview library (not served): lays an ExpandableItemAdapter's groups
 * out as rows, each expanded group followed by its children, and expands or collapses a group
 * when its row is tapped where the adapter allows it. Its saved state keeps those expand states.
 */
package com.h6ah4i.android.widget.advrecyclerview.expandable;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class RecyclerViewExpandableItemManager {
    private boolean defaultExpanded;
    /** Expand states the user set, by group id; other groups take the default. */
    private final Map<Long, Boolean> expanded = new HashMap<>();
    private WrapperAdapter wrapper;

    public RecyclerViewExpandableItemManager(Parcelable savedState) {
        if (savedState instanceof Bundle) {
            Bundle states = (Bundle) savedState;
            for (String id : states.keySet()) {
                expanded.put(Long.valueOf(id), states.getBoolean(id));
            }
        }
    }

    public Parcelable getSavedState() {
        Bundle states = new Bundle();
        for (Map.Entry<Long, Boolean> state : expanded.entrySet()) {
            states.putBoolean(String.valueOf(state.getKey()), state.getValue());
        }
        return states;
    }

    public void setDefaultGroupsExpandedState(boolean expanded) {
        defaultExpanded = expanded;
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        wrapper = new WrapperAdapter((ExpandableItemAdapter) adapter, adapter);
        return wrapper;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
    }

    public boolean isGroupExpanded(int groupPosition) {
        Boolean state = expanded.get(wrapper.inner.getGroupId(groupPosition));
        return state == null ? defaultExpanded : state;
    }

    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int CHILD_BIT = 1 << 30;
        final ExpandableItemAdapter inner;

        WrapperAdapter(ExpandableItemAdapter inner, RecyclerView.Adapter adapter) {
            this.inner = inner;
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        /** {group, child} of a row; child is -1 for a group's own row. */
        private int[] locate(int position) {
            int row = 0;
            for (int group = 0; group < inner.getGroupCount(); group++) {
                if (row == position) {
                    return new int[]{group, -1};
                }
                row++;
                if (isGroupExpanded(group)) {
                    int children = inner.getChildCount(group);
                    if (position < row + children) {
                        return new int[]{group, position - row};
                    }
                    row += children;
                }
            }
            throw new IndexOutOfBoundsException("No row " + position);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int group = 0; group < inner.getGroupCount(); group++) {
                count += 1 + (isGroupExpanded(group) ? inner.getChildCount(group) : 0);
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int[] at = locate(position);
            return at[1] < 0 ? inner.getGroupItemViewType(at[0]) : CHILD_BIT | inner.getChildItemViewType(at[0], at[1]);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return (viewType & CHILD_BIT) != 0
                    ? inner.onCreateChildViewHolder(parent, viewType & ~CHILD_BIT)
                    : inner.onCreateGroupViewHolder(parent, viewType);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] at = locate(position);
            int group = at[0];
            boolean open = isGroupExpanded(group);
            if (holder instanceof ExpandableItemViewHolder) {
                ((ExpandableItemViewHolder) holder).setExpandStateFlags((at[1] < 0 ? ExpandableItemViewHolder.STATE_FLAG_IS_GROUP
                        : ExpandableItemViewHolder.STATE_FLAG_IS_CHILD) | (open ? ExpandableItemViewHolder.STATE_FLAG_IS_EXPANDED : 0));
            }
            if (at[1] >= 0) {
                inner.onBindChildViewHolder(holder, group, at[1], getItemViewType(position) & ~CHILD_BIT);
                return;
            }
            inner.onBindGroupViewHolder(holder, group, getItemViewType(position));
            holder.itemView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && inner.onCheckCanExpandOrCollapseGroup(holder, group, (int) event.getRawX(), (int) event.getRawY(), !open)) {
                    expanded.put(inner.getGroupId(group), !open);
                    notifyDataSetChanged();
                }
                return false;
            });
        }
    }
}
