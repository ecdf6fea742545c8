/*
 * Shows one feature category as a vertical list that previews at most four of its items, with a
 * button that reveals the rest. The constructor inflates the layout, binds the views and attaches
 * a YTItemAdapter that starts empty. updateData keeps the full list in mAllData, fills the preview
 * and decides whether the see-all button shows. Pressing that button hands mAllData to the
 * adapter, so updateData must have run first.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTChannelDetail;
import com.galvalia.app.youtube.api.model.YTItem;

import adapter.YTItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class YTFeatureCategoryVideoView extends LinearLayout {

    public YTFeatureCategoryVideoView(Context context) {
        this(context, null);
    }

    public YTFeatureCategoryVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.featureCategoryVideo, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list; items reach it only through updateData or
        // showAll.
        mAdapter = new YTItemAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View root) {
        mRecyclerView = root.findViewById(ViewIds.recyclerView);
        mTitleTV = root.findViewById(ViewIds.titleTV);
        mSeeAllBtn = root.findViewById(ViewIds.seeAllBtn);

        mSeeAllBtn.setOnClickListener(v -> showAll());
    }

    private void showAll() {
        // Replaces the four-item preview with every item from the last updateData call. The button
        // then hides for good until updateData shows it again.
        mAdapter.setItems(mAllData);
        mSeeAllBtn.setVisibility(GONE);
    }

    public void updateData(YTChannelDetail.FeatureCategory category) {
        mAllData = category.ytItemList;

        // Only the first four items are shown until "see all" is clicked
        List<YTItem> items = new ArrayList<>();
        // Math.min keeps this in range: a category with 2 items copies both, and an empty one
        // leaves the preview empty.
        for (int i = 0; i < Math.min(4, mAllData.size()); i++) {
            items.add(mAllData.get(i));
        }
        mTitleTV.setText(category.title);
        mAdapter.setItems(items);
        // The button shows only when items are hidden: 6 items shows 4 plus the button, while
        // exactly 4 items hides it.
        mSeeAllBtn.setVisibility(mAllData.size() > 4 ? VISIBLE : GONE);
    }

    private RecyclerView mRecyclerView;
    private TextView mTitleTV;
    private View mSeeAllBtn;
    private YTItemAdapter mAdapter;
    private List<YTItem> mAllData;
}
