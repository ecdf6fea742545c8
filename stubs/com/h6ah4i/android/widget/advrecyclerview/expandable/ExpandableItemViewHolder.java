/*
 * Stand-in for the advrecyclerview library (not served): a row that is told its expand state.
 */
package com.h6ah4i.android.widget.advrecyclerview.expandable;

public interface ExpandableItemViewHolder {
    /** Flags: 1 a group row, 2 a child row, 4 the group is expanded. */
    int STATE_FLAG_IS_GROUP = 1;
    int STATE_FLAG_IS_CHILD = 2;
    int STATE_FLAG_IS_EXPANDED = 4;

    void setExpandStateFlags(int flags);

    int getExpandStateFlags();
}
