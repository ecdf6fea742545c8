/*
 * Horizontal strip of videos for one artist category. The constructor inflates the layout, wires
 * the see-all button and attaches an empty VideoAdapter to a horizontal list. update then stores
 * the category, fills the adapter and sets the title. The button opens YTMArtistVideoActivity with
 * the category's more action.
 */
package com.galvalia.app.youtube.music.ui;

import app.ui.adapter.VideoAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.music.base.ui.YTMArtistVideoActivity;

import java.util.ArrayList;

import resources.LayoutIds;
import resources.ViewIds;

public class YTMArtistVideoView extends LinearLayout {
    private VideoAdapter mAdapter;

    private TextView titleTV;
    private View mSeeAllBtn;
    private YTMArtist.ACategory mCategory;
    private RecyclerView mRecyclerView;

    /**
     * Code-only constructor; passes a null attribute set to the one that inflates the layout.
     */
    public YTMArtistVideoView(Context context) {
        this(context, null);
    }

    public YTMArtistVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.youtube_artist_video_view, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new VideoAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View rootView) {
        mRecyclerView = rootView.findViewById(ViewIds.recycler_view);
        titleTV = rootView.findViewById(ViewIds.title_tv);
        mSeeAllBtn = rootView.findViewById(ViewIds.see_all_btn);
        mSeeAllBtn.setOnClickListener(v -> {
            onMoreClicked();
        });
    }

    /**
     * Reads the category stored by update, so it expects update to have run before the button is
     * tapped; the more action goes under the key moreAction.
     */
    private void onMoreClicked() {
        Intent intent = new Intent(getContext(), YTMArtistVideoActivity.class);
        intent.putExtra("moreAction", mCategory.moreAction);
        getContext().startActivity(intent);
    }

    /**
     * Replaces the adapter's items with the category's list, so calling it again shows only the
     * new category.
     */
    public void update(YTMArtist.ACategory category) {
        mCategory = category;
        mAdapter.setItems(category.itemList);
        titleTV.setText(category.title);
    }
}
