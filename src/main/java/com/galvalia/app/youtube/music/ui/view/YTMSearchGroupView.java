/*
 * Shows one group of search results: a title taken from the tab's type, a vertical list backed by
 * a SongListAdapter in group mode, and a see-all button. The button asks the hosting search result
 * activity to switch to the tab of the same type. The adapter is created once in the constructor
 * and reused. updateData stores the tab and replaces the list, while updateItems replaces only the
 * list.
 */
package com.galvalia.app.youtube.music.ui.view;

import ytmusic.R;

import adapter.SongListAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMItem.YTMItemType;
import com.galvalia.app.youtube.api.model.YTMSearchTab;
import com.galvalia.app.youtube.music.ui.YTMusicSearchResultActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

public class YTMSearchGroupView extends LinearLayout {

    private YTMSearchTab mYtmSearchTab;
    private TextView mTitleTV;
    private RecyclerView mRecyclerView;
    private SongListAdapter mAdapter;
    private View mSeeAllBtn;

    public YTMSearchGroupView(Context context) {
        this(context, null);
    }

    public YTMSearchGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ytm_view_search_group, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation((VERTICAL));
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty, and later updates feed it data through setData.
        mAdapter = new SongListAdapter(getContext(), new ArrayList<>());
        mAdapter.setGroupMode(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View root) {
        mRecyclerView = root.findViewById(R.id.recyclerView);
        mTitleTV = root.findViewById(R.id.titleTV);
        mSeeAllBtn = root.findViewById(R.id.seeAll);
        mSeeAllBtn.setOnClickListener((v) -> {
            showAll();
        });
    }

    private void showAll() {
        // This requires the view to be hosted directly by YTMusicSearchResultActivity, and
        // updateData must already have stored a tab.
        YTMusicSearchResultActivity activity = (YTMusicSearchResultActivity) getContext();
        activity.switchTab(mYtmSearchTab.searchType);
    }

    public String getTitle(YTMSearchTab ytmSearchTab) {
        // Any type not matched below, including a null type, falls through to the song label.
        YTMItem.YTMItemType searchType = ytmSearchTab.searchType;
        if (searchType == YTMItemType.VIDEO) {
            return Framework.getContext().getString(R.string.video);
        } else if (searchType == YTMItemType.ALBUM) {
            return Framework.getContext().getString(R.string.album);
        } else if (searchType == YTMItemType.PLAYLIST) {
            return Framework.getContext().getString(R.string.playlist);
        } else if (searchType == YTMItemType.ARTIST) {
            return Framework.getContext().getString(R.string.artist);
        } else if (searchType == YTMItemType.PODCAST) {
            return Framework.getContext().getString(R.string.podcast);
        } else if (searchType == YTMItemType.EPISODES) {
            return Framework.getContext().getString(R.string.episode);
        } else {
            return Framework.getContext().getString(R.string.song);
        }
    }

    public YTMSearchTab getYtmSearchTab() {
        return mYtmSearchTab;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The adapter's detach handling is run when this group leaves the window, with the group's
        // own list passed in.
        if (mAdapter != null) {
            mAdapter.onDetachedFromRecyclerView(mRecyclerView);
        }
    }

    public void updateData(YTMSearchTab data) {
        // The stored tab is what showAll later uses to pick the tab to switch to.
        mYtmSearchTab = data;
        mTitleTV.setText(getTitle(data));
        mAdapter.setData(data.content);
    }

    /**
     * Only the list changes here; the title and the stored tab stay as they were.
     */
    public void updateItems(List<YTMItem> items) {
        mAdapter.setData(items);
    }
}
