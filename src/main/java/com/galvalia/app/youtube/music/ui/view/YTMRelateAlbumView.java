/*
 * Block for one related category, with an artist header row and a horizontal list of its items.
 * update stores the category, sets the title and avatar, and installs a new layout manager and
 * RelateCategoryAdapter on every call. Tapping the header opens the artist's detail page using the
 * category's "artistBrowseId" extra and its title.
 */
package com.galvalia.app.youtube.music.ui.view;

import app.image.AvatarModel;

import Q1.LayoutIds;
import Q1.ResourceIds;

import S1.RelateCategoryAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTRelateCategory;
import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.ArtistInfo;

public class YTMRelateAlbumView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private TextView titleTV;
    private ImageView avatarIV;
    private View mTopItem;

    /**
     * Set by update; the header click handler reads it, so update must run before the top item can
     * be tapped.
     */
    private YTRelateCategory mCategory;

    public YTMRelateAlbumView(Context context) {
        this(context, null);
    }

    public YTMRelateAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.ytm_relate_album_view, this);
        bindView(this);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ResourceIds.albumRecyclerView);
        titleTV = view.findViewById(ResourceIds.titleTV);
        avatarIV = view.findViewById(ResourceIds.avatarIV);
        mTopItem = view.findViewById(ResourceIds.topItem);

        mTopItem.setOnClickListener(v -> onItemClicked());
    }

    private void onItemClicked() {
        String browseId = mCategory.getExtra("artistBrowseId");
        // Categories without an artist browse id make the header tap a no-op.
        if (TextUtils.isEmpty(browseId)) {
            return;
        }
        MusicNavigator.startArtistDetail(getContext(),
                new ArtistInfo(browseId, mCategory.title));
    }

    public void update(YTRelateCategory category) {
        mCategory = category;
        titleTV.setText(mCategory.title);
        String url = mCategory.getExtra("artistAvatar");
        // The avatar is loaded only when the extra holds a URL; otherwise the image view keeps its
        // current content.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(new AvatarModel(url)).into(avatarIV);
        }
        // A new layout manager and adapter replace the old ones on each update, so the list always
        // shows only this category's items.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        RelateCategoryAdapter adapter = new RelateCategoryAdapter(getContext(), category.items);
        mRecyclerView.setAdapter(adapter);
    }
}
