/*
 * A titled row that shows one category data group as a horizontally scrolling list, with a "see
 * all" button. The constructor inflates the layout, binds the child views, and attaches a
 * horizontal layout manager and an empty adapter. updateData stores the group, fills the title and
 * adapter, and decides whether the button shows. updateData must run before any click reaches
 * onTitleClicked, because that handler dereferences the stored group. A click either passes the
 * group straight to a detail activity in an Intent, or rebuilds it as a playlist group, puts it in
 * ObjectCache and opens an all-data activity.
 */
package com.galvalia.music.base.ui.view;

import app.resources.LayoutIds;
import resources.ViewIds;
import app.ui.adapter.PlaylistPairAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMCategoryDataGroup;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTMPlaylistGroup;
import com.galvalia.music.base.ui.YTMGroupPlaylistAllDataActivity;
import com.galvalia.music.base.ui.YTMGroupPlaylistDataActivity;
import com.torlabex.whatsapp.sticker.util.ObjectCache;

import java.util.ArrayList;
import java.util.List;

public class YTMCategoryDataGroupView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private TextView titleTV;
    private PlaylistPairAdapter mAdapter;
    private YTMCategoryDataGroup mYTMCategoryDataGroup;
    /**
     * Holds the same view as seeAllBtn; this reference carries the click listener, while seeAllBtn
     * gets its visibility toggled.
     */
    private View mSeeAllBtn;
    private View seeAllBtn;

    public YTMCategoryDataGroupView(Context context) {
        this(context, null);
    }

    public YTMCategoryDataGroupView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // it must come before bindView, whose findViewById calls search this view.
        LayoutInflater.from(context).inflate(LayoutIds.layoutCategoryDataGroup, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts with no items; the adapter is filled only by updateData.
        mAdapter = new PlaylistPairAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View itemView) {
        mRecyclerView = itemView.findViewById(ViewIds.recyclerView);
        titleTV = itemView.findViewById(ViewIds.titleTV);
        seeAllBtn = itemView.findViewById(ViewIds.seeAllBtn);
        mSeeAllBtn = itemView.findViewById(ViewIds.seeAllBtn);
        mSeeAllBtn.setOnClickListener(v -> onTitleClicked());
    }

    /**
     * Maps each item through convertPlaylist and keeps the input order; an empty list gives an
     * empty list.
     */
    private List<YTMPlaylist> convert2Playlist(List<YTMItem> items) {
        List<YTMPlaylist> playlists = new ArrayList<>();
        for (YTMItem item : items) {
            playlists.add(item.convertPlaylist());
        }
        return playlists;
    }

    private void jumpAllDataActivity() {
        // Only PLAYLIST and ALBUM groups are handled; for any other item type a click on the
        // button does nothing.
        if (mYTMCategoryDataGroup.itemType == YTMItem.YTMItemType.PLAYLIST
                || mYTMCategoryDataGroup.itemType == YTMItem.YTMItemType.ALBUM) {
            YTMPlaylistGroup playlistGroup = new YTMPlaylistGroup();
            playlistGroup.title = mYTMCategoryDataGroup.title;
            playlistGroup.items = convert2Playlist(mYTMCategoryDataGroup.items);
            List<YTMPlaylistGroup> playlistGroups = new ArrayList<>();
            playlistGroups.add(playlistGroup);
            // The group travels through ObjectCache under this key rather than through the Intent,
            // and it is stored before the activity starts.
            ObjectCache.putCachedObject("playlistGroupData", playlistGroups);

            Intent intent = new Intent(getContext(), YTMGroupPlaylistAllDataActivity.class);
            getContext().startActivity(intent);
        }
    }

    private void onTitleClicked() {
        // With no moreAction, the click falls back to the items already held. With one, the whole
        // group goes in the Intent under "categoryDataGroup", so YTMCategoryDataGroup must be
        // storable as an Intent extra.
        if (mYTMCategoryDataGroup.moreAction == null) {
            jumpAllDataActivity();
        } else {
            Intent intent = new Intent(getContext(), YTMGroupPlaylistDataActivity.class);
            intent.putExtra("categoryDataGroup", mYTMCategoryDataGroup);
            getContext().startActivity(intent);
        }
    }

    public void updateData(YTMCategoryDataGroup data) {
        mYTMCategoryDataGroup = data;
        titleTV.setText(data.title);
        // The threshold is 40 items. With 41 items and no moreAction, the button shows and
        // canBeExceeded is true. With 41 items and a moreAction, the button shows and
        // canBeExceeded is false. With 40 items and no moreAction, the button is GONE and
        // canBeExceeded is false. data.items must be non-null.
        seeAllBtn.setVisibility(data.moreAction != null || data.items.size() > 40 ? View.VISIBLE : View.GONE);

        boolean canBeExceeded = data.moreAction == null && data.items.size() > 40;
        mAdapter.setItems(data.items, canBeExceeded);
    }

}
