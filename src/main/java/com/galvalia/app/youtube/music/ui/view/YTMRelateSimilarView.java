/*
 * Shows a titled, horizontally scrolling row of artist cards for one related category. The
 * constructor inflates the layout and binds the title and list. Each call to update builds a new
 * layout manager and adapter from the category's items. The nested adapter puts each item's
 * artwork, title and info into a holder, and tapping the artwork opens that artist's detail screen
 * using the item's id and title.
 */
package com.galvalia.app.youtube.music.ui.view;

import ytmusic.R;

import app.image.AvatarModel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTRelateCategory;
import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.List;

public class YTMRelateSimilarView extends LinearLayout {

    private TextView titleTV;
    private RecyclerView mRecyclerView;

    public YTMRelateSimilarView(Context context) {
        this(context, null);
    }

    public YTMRelateSimilarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated straight into this view, so bindView can find its children by id
        // on this.
        LayoutInflater.from(context).inflate(R.layout.ytm_view_relate_similiar, this);
        bindView(this);
    }

    private void bindView(View root) {
        mRecyclerView = root.findViewById(R.id.recyclerView);
        titleTV = root.findViewById(R.id.titleTV);
    }

    public void setTitleTextSize(float size) {
        titleTV.setTextSize(size);
    }

    public void update(YTRelateCategory category) {
        // An empty or null title leaves whatever text the title view already shows.
        if (!TextUtils.isEmpty(category.title)) {
            titleTV.setText(category.title);
        }

        // A fresh layout manager and adapter are set on every call, so the previous adapter is
        // dropped and the list starts again from its first card.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation((HORIZONTAL));
        mRecyclerView.setLayoutManager(layoutManager);

        SimilarAdapter adapter = new SimilarAdapter(getContext(), category.items);
        mRecyclerView.setAdapter(adapter);
    }

    class SimilarAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<YTMItem> items;

        public SimilarAdapter(Context context, List<YTMItem> items) {
            this.context = context;
            this.items = items;
        }

        private void openArtist(YTMItem item, View v) {
            // Only the item's id and title are passed on to the artist detail screen.
            ArtistInfo artistInfo = new ArtistInfo(item.id, item.title);
            MusicNavigator.startArtistDetail(context, artistInfo);
        }

        @NonNull
        @Override
        public SimilarItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new SimilarItemHolder(inflater.inflate(R.layout.ytm_holder_common_artist_item, parent, false));
        }

        /**
         * Clearing Glide first cancels any load still pending for the item this recycled holder
         * showed before, so an old image cannot land on the new row. The placeholder is then shown
         * at once, and it stays if the item has no artwork.
         */
        public void bindItem(@NonNull SimilarItemHolder holder, int position) {
            YTMItem item = items.get(position);
            Glide.with(context).clear(holder.thumbIV);
            holder.thumbIV.setImageResource(R.drawable.artist_placeholder);
            if (!TextUtils.isEmpty(item.artwork)) {
                Glide.with(context).load(new AvatarModel(item.artwork)).
                        placeholder(R.drawable.artist_placeholder).
                        into(holder.thumbIV);
            }
            holder.titleTV.setText(item.title);
            holder.infoTV.setText(item.info);

            holder.thumbIV.setOnClickListener((v) -> {
                openArtist(item, v);
            });
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields zero rows rather than failing on size().
            return CollectionUtils.isEmpty(items) ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates SimilarItemHolder
            // instances.
            bindItem((SimilarItemHolder) holder, position);
        }

        class SimilarItemHolder extends RecyclerView.ViewHolder {
            public ImageView thumbIV;
            public TextView titleTV;
            public TextView infoTV;

            public SimilarItemHolder(View root) {
                super(root);
                thumbIV = root.findViewById(R.id.thumbImage);
                titleTV = root.findViewById(R.id.nameTV);
                infoTV = root.findViewById(R.id.infoTV);
                // The thumbnail gets a 4.4 to 1.0 ratio, and both text views are scaled with the
                // same 4.4 factor, through DensityUtils.
                DensityUtils.setAspectRatio(thumbIV, 4.4f, 1.0f);
                DensityUtils.scaleTextSize(titleTV, 4.4f);
                DensityUtils.scaleTextSize(infoTV, 4.4f);
            }
        }

    }
}
