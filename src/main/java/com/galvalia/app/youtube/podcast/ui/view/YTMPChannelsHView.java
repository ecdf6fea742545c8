/*
 * Shows a titled horizontal row of channel cards with a see-all button. The constructor inflates
 * the layout, binds views and installs a horizontal LinearLayoutManager with an empty
 * ChannelCardAdapter. updateData stores the group, sets the title, hands its items to the adapter
 * and shows see-all only when the group has a moreAction. See-all opens YTMPodcastChannelsActivity
 * with that action and the group name under the "moreAction" and "title" keys.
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

import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.app.youtube.api.model.YTMPodcastDataGroup;
import com.galvalia.app.youtube.podcast.ui.YTMPodcastChannelsActivity;

import java.util.ArrayList;

public class YTMPChannelsHView extends LinearLayout {

    private ChannelCardAdapter mAdapter;
    private TextView mTitleTV;
    private RecyclerView mRecyclerView;

    private YTMPodcastDataGroup mYTMPodcastDataGroup;
    private View seeAllBtn;
    /**
     * Bound to the same id as seeAllBtn, so both refer to one button: this field gets the click
     * listener, the other the visibility.
     */
    private View mSeeAllBtn;

    public YTMPChannelsHView(Context context) {
        this(context, null);
    }

    public YTMPChannelsHView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.ytm_channels_h_view, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new ChannelCardAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View root) {
        mTitleTV = root.findViewById(IdRes.title_tv);
        mRecyclerView = root.findViewById(IdRes.recycler_view);
        seeAllBtn = root.findViewById(IdRes.see_all_btn);
        mSeeAllBtn = root.findViewById(IdRes.see_all_btn);
        mSeeAllBtn.setOnClickListener(v -> onMoreClicked());
    }

    /**
     * Reads the group stored by updateData, so it relies on updateData having run. The button is
     * hidden when moreAction is null, so a click normally sends a non-null action.
     */
    private void onMoreClicked() {
        Intent intent = new Intent(getContext(), YTMPodcastChannelsActivity.class);
        intent.putExtra("moreAction", mYTMPodcastDataGroup.moreAction);
        intent.putExtra("title", mYTMPodcastDataGroup.groupName);
        getContext().startActivity(intent);
    }

    /**
     * Stores the group before filling views so the see-all click reads the same group that is
     * shown.
     */
    public void updateData(YTMPodcastDataGroup<YTMPodcastChannel> dataGroup) {
        mYTMPodcastDataGroup = dataGroup;
        mTitleTV.setText(dataGroup.groupName);
        mAdapter.setChannels(dataGroup.items);
        seeAllBtn.setVisibility(dataGroup.moreAction != null ? VISIBLE : GONE);
    }
}
