/*
 * Renders one named group of search filter tags in a TagFlowLayout and reports taps to a listener.
 * update builds a TagAdapter over the group's items, preselects the items marked isSelected, and
 * uses the item count to set how many tags may be selected at once. A tap on an enabled tag
 * forwards that item's params to the OnSearchFilterListener given through
 * setOnSearchFilterListener. The listener must be set before taps occur, or those taps are not
 * reported.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTSearchGroupFilter;
import com.galvalia.app.youtube.api.model.YTSearchGroupFilter.YTSearchFilterItem;
import com.google.android.gms.common.util.CollectionUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import filters.SearchFilters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class YTSearchGroupFilterView extends LinearLayout {

    private TextView nameTV;
    private TagFlowLayout tagFlowLayout;
    private SearchFilters.OnSearchFilterListener mOnSearchFilterListener;

    public YTSearchGroupFilterView(Context context) {
        this(context, null);
    }

    public YTSearchGroupFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.yt_search_group_filter_view, this);
        bindView(this);
    }

    private void bindView(View view) {
        nameTV = view.findViewById(ViewIds.nameTV);
        tagFlowLayout = view.findViewById(ViewIds.tagFlowLayout);
    }

    /**
     * Returns the positions of items flagged isSelected, in list order; for flags false, true,
     * false, true it returns [1, 3].
     */
    private List<Integer> getSelectIndex(List<YTSearchFilterItem> items) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected) {
                result.add(i);
            }
        }
        return result;
    }

    public void setOnSearchFilterListener(SearchFilters.OnSearchFilterListener listener) {
        mOnSearchFilterListener = listener;
    }

    public void update(YTSearchGroupFilter filter) {
        nameTV.setText(filter.name);
        TagAdapter<YTSearchFilterItem> tagAdapter = new TagAdapter<YTSearchFilterItem>(filter.items) {
            @Override
            public View getView(FlowLayout parent, int position, YTSearchFilterItem item) {
                return createTagView(parent, position, item);
            }

            private View createTagView(FlowLayout parent, int position, YTSearchFilterItem item) {
                View itemView = LayoutInflater.from(getContext())
                        .inflate(LayoutIds2.yt_search_filter_item, parent, false);
                TextView chooseTV = itemView.findViewById(ViewIds.tagNameTV);
                chooseTV.setText(item.name);
                chooseTV.setEnabled(!item.isDisabled);

                // Groups with isSortByItem set never show the check mark, even on their selected
                // item; other groups show it exactly on selected items.
                boolean selected = item.isSelected && !filter.isSortByItem;
                itemView.findViewById(ViewIds.selectedIV).setVisibility(selected ? VISIBLE : GONE);
                return itemView;
            }
        };

        List<Integer> selectIndexList = getSelectIndex(filter.items);
        // setSelectedList is skipped when no item is flagged, so the adapter starts with no
        // preselection.
        if (!CollectionUtils.isEmpty(selectIndexList)) {
            tagAdapter.setSelectedList(new HashSet<Integer>(selectIndexList));
        }

        // A group of 7 items allows one selected tag at a time, while a group of 8 or more passes
        // -1, which TagFlowLayout treats as no limit.
        if (filter.items.size() < 8) {
            // Only allow one selected index for the filter has few items
            tagFlowLayout.setMaxSelectCount(1);
        } else {
            tagFlowLayout.setMaxSelectCount(-1);
        }

        tagFlowLayout.setAdapter(tagAdapter);
        // Returns false for a disabled item, so the click counts as not handled. An enabled item
        // notifies the listener, if one is set, and returns true.
        tagFlowLayout.setOnTagClickListener((view, position, parent) -> {
            YTSearchFilterItem filterItem = filter.items.get(position);
            if (filterItem.isDisabled) {
                return false;
            }

            if (mOnSearchFilterListener != null) {
                mOnSearchFilterListener.onFilterSelected(filterItem.params);
            }
            return true;
        });
    }
}
