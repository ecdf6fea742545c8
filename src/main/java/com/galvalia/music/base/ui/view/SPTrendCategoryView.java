/*
 * Shows one trend category as a title bar above a horizontally scrolling row of playlist covers.
 * updateData stores the category, sets the title and hands its playlist list to the inner adapter.
 * The adapter picks the cover per row, draws it with Glide and, once a non-chart cover has loaded,
 * tints a round dot with a colour sampled from it. One playlist, recognised by its third-party id,
 * is the charts entry: it gets a fixed drawable and a visible title, and tapping it opens the
 * charts screen unless the app config reports review mode. Tapping the title bar opens the
 * category's own playlist screen.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.api.IChartService;
import com.galvalia.music.base.thirdapi.TCategory;
import com.galvalia.music.base.ui.SPCategoryPlaylistActivity;
import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import chart.ChartConstants;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;
import com.bumptech.glide.request.target.Target;

/**
 * Holds the category last passed to updateData; the title click reads it later, so it must stay in
 * step with what is displayed.
 */
public class SPTrendCategoryView extends LinearLayout {

    private TextView mTitleTV;
    private RecyclerView mRecyclerView;

    private View mTitleVG;

    private TrendPlaylistAdapter mAdapter;

    private TCategory mTCategory;

    public SPTrendCategoryView(Context context) {
        this(context, null);
    }

    /**
     * The inflated layout is attached to this view itself, and bindView must run before the
     * RecyclerView is configured because it is what assigns mRecyclerView.
     */
    public SPTrendCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.sp_trend_category_view, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list, so the row renders nothing until updateData
        // supplies items.
        mAdapter = new TrendPlaylistAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View root) {
        mTitleTV = root.findViewById(ViewIds.title_tv);
        mRecyclerView = root.findViewById(ViewIds.recycler_view);

        mTitleVG = root.findViewById(ViewIds.title_vg);
        mTitleVG.setOnClickListener(v -> onTitleClicked());
    }

    /**
     * Does nothing before the first updateData call, since there is no category to pass on;
     * otherwise the category travels to the activity as the "tCategory" extra.
     */
    private void onTitleClicked() {
        if (mTCategory == null) {
            return;
        }

        Intent intent = new Intent(getContext(), SPCategoryPlaylistActivity.class);
        intent.putExtra("tCategory", mTCategory);
        getContext().startActivity(intent);
    }

    /**
     * The category's item list is handed over as is, not copied, so later changes to that list
     * show up on the next adapter refresh.
     */
    public void updateData(TCategory category) {
        mTCategory = category;

        mTitleTV.setText(mTCategory.title);
        mAdapter.setItems(mTCategory.contentItemList);
    }

    /**
     * Items are kept as a raw List and cast to TPlaylistInfo at bind time, so every element must
     * be a TPlaylistInfo.
     */
    class TrendPlaylistAdapter extends RecyclerView.Adapter {

        private Context context;
        private List items;

        public TrendPlaylistAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so setItems(null) simply clears the row.
            return (items == null || items.size() == 0) ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((TrendItemHolder) holder, position);
        }

        /**
         * The chart check drives three things per row: title visibility, the cover source (a local
         * drawable instead of the artwork URL) and which branch the load listener takes. The click
         * listener is reset on every bind so a recycled holder always opens its current playlist.
         */
        public void bindItem(TrendItemHolder holder, int position) {
            TPlaylistInfo playlistInfo = (TPlaylistInfo) items.get(position);
            holder.titleTV.setVisibility(isChartPlaylist(playlistInfo) ? VISIBLE : GONE);
            Object cover = playlistInfo.artworkUrl;
            if (isChartPlaylist(playlistInfo)) {
                cover = DrawableIds.img_music_daily_charts;
            }
            Glide.with(context)
                    .load(cover)
                    .placeholder(DrawableIds.img_music_loading)
                    .disallowHardwareConfig()
                    .listener(new RequestListener<Drawable>() {
                        // Returning false lets Glide carry on with its normal failure handling.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        // Returning false means Glide still places the drawable into artworkIV
                        // itself; the listener only adds side effects. Chart rows hide the dot and
                        // shade outright, since their fixed artwork takes no sampled colour.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (!isChartPlaylist(playlistInfo)) {
                                setPlaceholderColor(resource, holder);
                            } else {
                                holder.shadeView.setVisibility(GONE);
                                holder.backgroundIV.setVisibility(GONE);
                            }
                            return false;
                        }
                    })
                    .into(holder.artworkIV);

            holder.artworkIV.setOnClickListener(v -> onItemClicked(playlistInfo, v));
        }

        /**
         * Review mode sends even the charts entry down the ordinary playlist-detail path.
         */
        private void onItemClicked(TPlaylistInfo playlistInfo, View v) {
            if (isChartPlaylist(playlistInfo) && !Framework.getConfig().isReview()) {
                IChartService chartService = Framework.getService(ChartConstants.CHART_SERVICE);
                chartService.jumpChartsMainActivity(context);
            } else {
                MusicNavigator.startPlaylistDetailFromInfo(context, playlistInfo);
            }
        }

        private boolean isChartPlaylist(TPlaylistInfo playlistInfo) {
            return ChartConstants.CHART_PLAYLIST_ID.equals(playlistInfo.thirdId);
        }

        // Fills the round dot with the cover's colour sampled near its top-left corner
        private void setPlaceholderColor(Drawable resource, TrendItemHolder holder) {
            if (!(resource instanceof BitmapDrawable)) {
                return;
            }

            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
            int shadeHeightPx = DensityUtils.dp2px(context, 6.75f);
            int pixel = bitmap.getPixel(shadeHeightPx, shadeHeightPx);
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.rgb(red, green, blue));
            gd.setShape(GradientDrawable.OVAL);
            holder.backgroundIV.setImageDrawable(gd);
            holder.backgroundIV.setVisibility(ThreadUtils.isDarkTheme(getContext()) ? GONE : VISIBLE);
            holder.shadeView.setVisibility(ThreadUtils.isDarkTheme(getContext()) ? GONE : VISIBLE);
        }

        @NonNull
        @Override
        public TrendItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new TrendItemHolder(inflater.inflate(LayoutIds.sp_trend_category_item, parent, false));
        }

        class TrendItemHolder extends RecyclerView.ViewHolder {

            public ImageView artworkIV;
            public View shadeView;
            public TextView titleTV;
            public ImageView backgroundIV;

            public TrendItemHolder(@NonNull View itemView) {
                super(itemView);

                artworkIV = itemView.findViewById(ViewIds.artwork_iv);
                shadeView = itemView.findViewById(ViewIds.shade_view);
                titleTV = itemView.findViewById(ViewIds.title_tv);

                backgroundIV = itemView.findViewById(ViewIds.dot_iv);
                // Keeps each cover at a 2.5 to 1 width-to-height ratio.
                DensityUtils.setAspectRatio(artworkIV, 2.5f, 1.0f);
            }
        }
    }
}
