/*
 * A horizontal row of "mixed for you" playlist artwork. The row is filled once, in the
 * constructor, from YTStoreHelper, in shuffled order, and it hides itself when there is nothing to
 * show. Tapping the title builds a group that carries only a title and a moreAction browse id,
 * then opens YTMGroupPlaylistDataActivity with it. Tapping an artwork opens that playlist's detail
 * through MusicNavigator. The inner adapter binds only artwork and keeps the item layout's text
 * view hidden.
 */
package com.galvalia.music.base.ui.view;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMCategoryDataGroup;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTMoreAction;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.music.base.ui.YTMGroupPlaylistDataActivity;
import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.Collections;
import java.util.List;

public class YTMMixedView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private View mTitleVG;
    private MixedPlaylistAdapter mAdapter;

    public YTMMixedView(Context context) {
        this(context, null);
    }

    public YTMMixedView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater.from(context).inflate(LayoutIds.layoutMixed, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // data
        List<YTMPlaylist> playlists = YTStoreHelper.getMixedPlaylists();
        // A null or empty result hides the row and returns before an adapter is made, so mAdapter
        // stays null and the RecyclerView has no adapter. The store is read only here, so later
        // changes to its data do not reach an existing view.
        if (CollectionUtils.isEmpty(playlists)) {
            setVisibility(View.GONE);
            return;
        } else {
            // Shuffles the returned list in place, so each newly built view gets a random order.
            Collections.shuffle(playlists);
            setVisibility(View.VISIBLE);
        }

        mAdapter = new MixedPlaylistAdapter(getContext(), playlists);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View itemView) {
        mRecyclerView = itemView.findViewById(ViewIds.recyclerView);
        mTitleVG = itemView.findViewById(ViewIds.titleVG);
        mTitleVG.setOnClickListener(v -> onTitleClicked());
    }

    private void onTitleClicked() {
        // The synthesized group has only a title and a moreAction; it uses the same
        // "categoryDataGroup" extra key as the moreAction path in YTMCategoryDataGroupView.
        YTMCategoryDataGroup data = new YTMCategoryDataGroup();
        data.title = getContext().getString(StringIds.stringMixedForYou);
        data.moreAction = new YTMoreAction();
        data.moreAction.browseId = "FEmusic_mixed_for_you";

        Intent intent = new Intent(getContext(), YTMGroupPlaylistDataActivity.class);
        intent.putExtra("categoryDataGroup", data);
        getContext().startActivity(intent);
    }

    /**
     * Extends the raw RecyclerView.Adapter, so onBindViewHolder has to cast the holder to
     * MixedPlaylistViewHolder.
     */
    class MixedPlaylistAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<YTMPlaylist> items;

        public MixedPlaylistAdapter(Context context, List<YTMPlaylist> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public MixedPlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new MixedPlaylistViewHolder(layoutInflater.inflate(LayoutIds.layoutPlaylistItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MixedPlaylistViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty, which avoids calling size() on null.
            return CollectionUtils.isEmpty(items) ? 0 : items.size();
        }

        public void bindItem(MixedPlaylistViewHolder holder, int position) {
            YTMPlaylist item = items.get(position);

            // The badge is the item layout's title text view, and it is hidden for every mixed
            // playlist.
            holder.badge.setVisibility(View.GONE);

            // artwork
            if (!TextUtils.isEmpty(item.artwork)) {
                Glide.with(context).load(item.artwork)
                        .placeholder(DrawableIds.drawablePlaceholder)
                        .into(holder.artwork);
            } else {
                // Clearing Glide first cancels any pending load on a recycled holder, which could
                // otherwise finish later and overwrite the placeholder.
                Glide.with(context).clear(holder.artwork);
                holder.artwork.setImageResource(DrawableIds.drawablePlaceholder);
            }
            // The listener is reassigned on every bind, so a recycled holder opens the item it
            // currently shows.
            holder.artwork.setOnClickListener(v -> openPlaylist(item, v));
        }

        private void openPlaylist(YTMPlaylist item, View v) {
            MusicNavigator.startPlaylistDetail(context, item);
        }

        class MixedPlaylistViewHolder extends RecyclerView.ViewHolder {

            public ImageView artwork;
            public TextView badge;

            public MixedPlaylistViewHolder(View itemView) {
                super(itemView);

                artwork = itemView.findViewById(ViewIds.artworkIV);
                badge = itemView.findViewById(ViewIds.titleTV);
                // Passes a 2.5 to 1 ratio for the artwork, which is wider than the 2.8 to 1 ratio
                // is not; the release row uses 2.8 to 1 instead.
                DensityUtils.setAspectRatio(artwork, 2.5f, 1f);
            }
        }
    }

}
