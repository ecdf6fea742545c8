/*
 * Shows a titled vertical list of channels for one category, previewing the first four. A see-all
 * button swaps in the full list and hides itself. updateData stores the full list and fills the
 * preview. showAll later hands that stored list to the adapter.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.LayoutIds2;
import app.resids.ViewIds;
import app.youtube.list2.ChannelAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.ChannelCategory;
import com.galvalia.app.youtube.api.model.YTChannel;

import java.util.ArrayList;
import java.util.List;

public class YTChannelCategoryView extends LinearLayout {
    private RecyclerView mRecyclerView;
    private ChannelAdapter mAdapter;
    /**
     * Full channel list from the last updateData call, and the source for showAll.
     */
    private List<YTChannel> mAllData;

    private TextView mTitleTV;
    private View mSeeAllBtn;

    public YTChannelCategoryView(Context context) {
        this(context, null);
    }

    public YTChannelCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.channelCategoryLayout, this);
        bindView(this);

        // A vertical LinearLayoutManager, so channels stack top to bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChannelAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ViewIds.recyclerView);
        mTitleTV = view.findViewById(ViewIds.titleTV);
        mSeeAllBtn = view.findViewById(ViewIds.seeAllBtn);
        mSeeAllBtn.setOnClickListener(v -> showAll());
    }

    private void showAll() {
        // The stored list itself is passed to the adapter, not a copy.
        mAdapter.setChannels(mAllData);
        mSeeAllBtn.setVisibility(View.GONE);
    }

    public void updateData(ChannelCategory category) {
        // A null category or a null channel list is ignored, leaving the previous title and rows
        // in place.
        if (category == null || category.channelList == null) {
            return;
        }

        mAllData = category.channelList;

        // Example: 6 channels show the first 4 with the button visible. Exactly 4 show all 4 with
        // the button hidden, since 4 <= 4. 0 channels give an empty list and a hidden button.
        int maxNum = 4;
        List<YTChannel> channelList = new ArrayList<>();
        for (int index = 0; index < Math.min(maxNum, mAllData.size()); ++index) {
            channelList.add(mAllData.get(index));
        }
        mTitleTV.setText(category.title);
        mAdapter.setChannels(channelList);
        mSeeAllBtn.setVisibility(mAllData.size() <= maxNum ? GONE : VISIBLE);
    }
}
