/*
 * Shows a horizontally scrolling row of artist cards for one artist category. The constructor
 * inflates the layout into this view and then looks up the list. `update` puts a horizontal layout
 * manager and a new adapter over the category's item list on it, then makes the row visible. Each
 * card shows an item's artwork, title and info text. Tapping the artwork builds an `ArtistInfo`
 * from the item's id and title and opens that artist's detail screen.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.DrawableIds;
import res.LayoutIds;
import res.ResourceIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.music.base.util.ImageLoadHelper;
import com.galvalia.music.base.util.MusicNavigator;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.List;

public class YTMArtistSimilarView extends LinearLayout {

    /**
     * Set once by `bindView` during construction; `update` relies on it being non-null.
     */
    private RecyclerView mRecyclerView;

    public YTMArtistSimilarView(Context context) {
        this(context, null);
    }

    public YTMArtistSimilarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation has to happen before `bindView`, because the recycler lookup only finds
        // children that already exist in this view.
        inflate(context, LayoutIds.artistSimilarView, this);
        bindView(this);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ResourceIds.recyclerView);
    }

    /**
     * Each call builds a fresh layout manager and adapter, so calling it again fully replaces the
     * previous list. The adapter keeps `category.itemList` by reference, not as a copy.
     */
    public void update(YTMArtist.ACategory category) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        ArtistAdapter artistAdapter = new ArtistAdapter(getContext(), category.itemList);
        mRecyclerView.setAdapter(artistAdapter);

        setVisibility(VISIBLE);
    }

    /**
     * Raw adapter type: `onBindViewHolder` casts to `ArtistViewHolder`, which holds because
     * `onCreateViewHolder` only ever creates that type.
     */
    class ArtistAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<YTMItem> items;

        public ArtistAdapter(Context context, List<YTMItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Only the item's id and title reach the detail screen. Navigation uses the adapter's
         * context, which is the view's context passed in by `update`.
         */
        private void openArtist(YTMItem item, View view) {
            ArtistInfo artistInfo = new ArtistInfo(item.id, item.title);
            MusicNavigator.startArtistDetail(context, artistInfo);
        }

        /**
         * The click listener captures the item bound at this position. When a recycled holder is
         * rebound, its listener is replaced, so a tap always opens the artist currently shown.
         */
        public void bindItem(ArtistViewHolder viewHolder, int position) {
            YTMItem item = items.get(position);
            ImageLoadHelper.loadImageWithPlaceholder(context, item.artwork, viewHolder.thumbnail, DrawableIds.placeholderImage);

            viewHolder.titleView.setText(item.title);
            viewHolder.subtitleView.setText(item.info);
            viewHolder.thumbnail.setOnClickListener(v -> {
                openArtist(item, v);
            });
        }

        @Override
        public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(LayoutIds.artistSimilarItem, parent, false);
            return new ArtistViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty and yields 0, so binding never calls `items.get` on a
            // null list.
            return CollectionUtils.isEmpty(items) ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ArtistViewHolder) holder, position);
        }

        class ArtistViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public TextView titleView;
            public TextView subtitleView;

            public ArtistViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(ResourceIds.artworkIV);
                titleView = itemView.findViewById(ResourceIds.titleTV);
                subtitleView = itemView.findViewById(ResourceIds.infoTV);

                // Sizing is applied once when the holder is created, not on each bind, so recycled
                // holders keep it. The same 2.7 factor is used for the artwork and both text
                // views.
                DensityUtils.setAspectRatio(thumbnail, 2.7f, 1.0f);
                DensityUtils.scaleTextSize(titleView, 2.7f);
                DensityUtils.scaleTextSize(subtitleView, 2.7f);
            }
        }
    }

}
