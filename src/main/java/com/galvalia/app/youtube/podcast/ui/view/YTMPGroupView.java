/*
 * Shows a titled horizontal row of channel cards for a YTMPodcastChanelGroup, set up the same way
 * as the channel rows: horizontal LinearLayoutManager, empty ChannelCardAdapter filled by
 * updateData. Unlike those rows, see-all sends the whole group object to YTMPGroupDataActivity
 * rather than a more action, and the button is never hidden.
 */
package com.galvalia.app.youtube.podcast.ui.view;

import res.IdRes;
import res.LayoutIds;

import adapter.ChannelCardAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMPodcastChanelGroup;
import com.galvalia.app.youtube.podcast.ui.YTMPGroupDataActivity;

import java.util.ArrayList;

public class YTMPGroupView extends LinearLayout {

    private ChannelCardAdapter mAdapter;
    private TextView mTitleTV;
    private RecyclerView mRecyclerView;

    private YTMPodcastChanelGroup mPodcastChanelGroup;
    private View seeAllBtn;
    /**
     * Found by the same id as seeAllBtn; only this field is used, for the click listener.
     */
    private View mSeeAllBtn;

    public YTMPGroupView(Context context) {
        this(context, null);
    }

    public YTMPGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.ytm_group_view, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new ChannelCardAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View root) {
        mTitleTV = root.findViewById(IdRes.title_tv);
        seeAllBtn = root.findViewById(IdRes.see_all_btn);
        mRecyclerView = root.findViewById(IdRes.recycler_view);
        mSeeAllBtn = root.findViewById(IdRes.see_all_btn);
        mSeeAllBtn.setOnClickListener(v -> onMoreClicked());
    }

    /**
     * The whole group goes into the intent under "channelGroup", so the next screen gets its items
     * without another request.
     */
    private void onMoreClicked() {
        Intent intent = new Intent(getContext(), YTMPGroupDataActivity.class);
        intent.putExtra("channelGroup", mPodcastChanelGroup);
        getContext().startActivity(intent);
    }

    /**
     * See-all visibility is left as the layout sets it. A click before this call would send a null
     * group.
     */
    public void updateData(YTMPodcastChanelGroup groupData) {
        mPodcastChanelGroup = groupData;
        mTitleTV.setText(groupData.groupName);
        mAdapter.setChannels(groupData.items);
    }
}
