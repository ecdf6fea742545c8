/*
 * A horizontal row of new-release albums, led by one synthetic chart entry. The constructor puts
 * the chart item first, then appends the home release's albums in shuffled order. The adapter
 * recognises the chart entry by comparing its browseId with Constants.CHART_BROWSE_ID. For that
 * entry it shows the badge, draws a fixed chart drawable instead of artwork, and on a tap opens
 * the chart service's main screen instead of playlist detail. Tapping the title opens
 * YTMGroupPlaylistDataActivity with a synthesized group whose browse id is "FEmusic_new_releases".
 */
package com.galvalia.music.base.ui.view;

import chart.ChartConstants;
import config.Constants;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import android.content.Context;
import android.content.Intent;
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
import com.galvalia.app.youtube.api.model.YTMHomeRelease;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTMoreAction;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.music.base.api.IChartService;
import com.galvalia.music.base.ui.YTMGroupPlaylistDataActivity;
import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YTMNewReleaseView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private ReleaseAdapter mAdapter;
    private View mTitleVG;

    public YTMNewReleaseView(Context context) {
        this(context, null);
    }

    public YTMNewReleaseView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater.from(context).inflate(LayoutIds.layoutNewRelease, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        final List<YTMPlaylist> playlists = new ArrayList<>();
        // the chart entry goes first
        YTMPlaylist chartItem = createChartItem();
        // The chart entry is always at index 0, ahead of every album.
        playlists.add(chartItem);

        YTMHomeRelease homeRelease = YTStoreHelper.getHomeRelease();
        // When the release is null or its album list is empty, the row holds only the chart entry.
        if (homeRelease != null && !CollectionUtils.isEmpty(homeRelease.albumList)) {
            // Shuffles the release object's own albumList in place, then copies its entries after
            // the chart entry.
            Collections.shuffle(homeRelease.albumList);
            playlists.addAll(homeRelease.albumList);
        }

        mAdapter = new ReleaseAdapter(getContext(), playlists);
        mRecyclerView.setAdapter(mAdapter);

        if (CollectionUtils.isEmpty(playlists)) {
            setVisibility(View.GONE);
        }
    }

    private void bindView(View itemView) {
        mRecyclerView = itemView.findViewById(ViewIds.recyclerView);
        mTitleVG = itemView.findViewById(ViewIds.titleVG);
        mTitleVG.setOnClickListener(v -> onTitleClicked());
    }

    /**
     * Sets only browseId and name and leaves artwork unset, which is why the adapter swaps in a
     * drawable for this entry.
     */
    private YTMPlaylist createChartItem() {
        YTMPlaylist item = new YTMPlaylist();
        item.browseId = Constants.CHART_BROWSE_ID;
        item.name = getContext().getString(StringIds.stringChart);
        return item;
    }

    private void onTitleClicked() {
        // Same "categoryDataGroup" extra shape as the mixed row, but with the new-releases browse
        // id and title.
        YTMCategoryDataGroup data = new YTMCategoryDataGroup();
        data.title = getContext().getString(StringIds.stringNewReleases);
        data.moreAction = new YTMoreAction();
        data.moreAction.browseId = "FEmusic_new_releases";

        Intent intent = new Intent(getContext(), YTMGroupPlaylistDataActivity.class);
        intent.putExtra("categoryDataGroup", data);
        getContext().startActivity(intent);
    }

    class ReleaseAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<YTMPlaylist> items;

        public ReleaseAdapter(Context context, List<YTMPlaylist> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ReleaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new ReleaseViewHolder(layoutInflater.inflate(LayoutIds.layoutPlaylistItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ReleaseViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.isEmpty(items) ? 0 : items.size();
        }

        public void bindItem(ReleaseViewHolder holder, int position) {
            YTMPlaylist item = items.get(position);

            // The badge reuses the layout's title text view; it is visible only on the chart entry
            // and hidden on every album.
            holder.badge.setVisibility(isChartItem(item) ? View.VISIBLE : View.GONE);

            // Typed as Object so it can hold either the artwork value or an int drawable resource;
            // Glide's load accepts both. For example, the chart entry loads drawableChartIcon,
            // while an album loads its artwork, with the album placeholder shown until the load
            // finishes.
            Object thumb = item.artwork;
            if (isChartItem(item)) {
                thumb = DrawableIds.drawableChartIcon;
            }
            Glide.with(context).load(thumb)
                    .placeholder(DrawableIds.drawableAlbumPlaceholder)
                    .into(holder.artwork);

            // The listener is rebound on every bind, so recycled holders act on their current
            // item.
            holder.artwork.setOnClickListener(v -> onItemClick(item, v));
        }

        private void onItemClick(YTMPlaylist item, View v) {
            if (isChartItem(item)) {
                // Looks the chart service up by key at click time; the result is used without a
                // null check.
                IChartService chartService = Framework.getService(ChartConstants.CHART_SERVICE);
                chartService.jumpChartsMainActivity(context);
            } else {
                MusicNavigator.startPlaylistDetail(context, item);
            }
        }

        private boolean isChartItem(YTMPlaylist item) {
            // Calling equals on the constant means a null browseId returns false instead of
            // throwing.
            return Constants.CHART_BROWSE_ID.equals(item.browseId);
        }

        class ReleaseViewHolder extends RecyclerView.ViewHolder {

            public ImageView artwork;
            public TextView badge;

            public ReleaseViewHolder(View itemView) {
                super(itemView);

                artwork = itemView.findViewById(ViewIds.artworkIV);
                badge = itemView.findViewById(ViewIds.titleTV);
                // Passes a 2.8 to 1 ratio, against the 2.5 to 1 ratio that the mixed row uses with
                // the same item layout.
                DensityUtils.setAspectRatio(artwork, 2.8f, 1f);
            }
        }
    }

}
