/*
 * Shows a titled horizontal row of podcast item cards. YTMPodcastDetailActivity creates one for
 * each ITEM data group. The constructor inflates the layout, binds views and installs a horizontal
 * LinearLayoutManager with an empty PodcastItemCardAdapter. updateData stores the group, sets the
 * title, hands its items to the adapter and shows see-all only when the group has a moreAction.
 * See-all opens YTMPodcastLatestItemsActivity with that action and the group name, which it uses
 * to fetch the full list and set its title.
 */
package com.galvalia.app.youtube.podcast.ui.view;

import res.IdRes;
import res.LayoutIds;

import adapter.PodcastItemCardAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMPItem;
import com.galvalia.app.youtube.api.model.YTMPodcastDataGroup;
import com.galvalia.app.youtube.podcast.ui.YTMPodcastLatestItemsActivity;

import java.util.ArrayList;

public class YTMPItemsHView extends LinearLayout {

    private PodcastItemCardAdapter mAdapter;
    private TextView titleTV;
    private RecyclerView mRecyclerView;

    private View mSeeAllBtn;

    private YTMPodcastDataGroup mYTMPodcastDataGroup;

    /**
     * Found by the same id as mSeeAllBtn, so both refer to one button: mSeeAllBtn carries the
     * click listener and this field the visibility.
     */
    private View seeAllBtn;

    public YTMPItemsHView(Context context) {
        this(context, null);
    }

    public YTMPItemsHView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.ytm_items_h_view, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new PodcastItemCardAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View root) {
        mRecyclerView = root.findViewById(IdRes.recycler_view);
        titleTV = root.findViewById(IdRes.title_tv);
        seeAllBtn = root.findViewById(IdRes.see_all_btn);
        mSeeAllBtn = root.findViewById(IdRes.see_all_btn);
        mSeeAllBtn.setOnClickListener(v -> onMoreClicked());
    }

    private void onMoreClicked() {
        // The "moreAction" and "title" keys match what YTMPodcastLatestItemsActivity reads. That
        // activity finishes if the action is missing, and the hidden button keeps it from being
        // sent as null.
        Intent intent = new Intent(getContext(), YTMPodcastLatestItemsActivity.class);
        intent.putExtra("moreAction", mYTMPodcastDataGroup.moreAction);
        intent.putExtra("title", mYTMPodcastDataGroup.groupName);
        getContext().startActivity(intent);
    }

    /**
     * Stores the group first, because onMoreClicked reads the action and name from this stored
     * group later.
     */
    public void updateData(YTMPodcastDataGroup<YTMPItem> dataGroup) {
        mYTMPodcastDataGroup = dataGroup;
        titleTV.setText(dataGroup.groupName);
        mAdapter.setItems(dataGroup.items);
        seeAllBtn.setVisibility(dataGroup.moreAction != null ? VISIBLE : GONE);
    }
}
