/*
 * Stand-in for GroupedRecyclerViewAdapter's GroupedGridLayoutManager (served only from JitPack): a grid
 * whose group header and footer rows take the whole width. The app's sectionadapter.SectionedAdapter
 * stands in for the library's grouped adapter.
 */
package com.donkingliang.groupedadapter.layoutmanger;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import sectionadapter.SectionedAdapter;

public class GroupedGridLayoutManager extends GridLayoutManager {

    public GroupedGridLayoutManager(Context context, int spanCount, SectionedAdapter adapter) {
        super(context, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeaderOrFooter(position) ? getSpanCount() : 1;
            }
        });
    }
}
