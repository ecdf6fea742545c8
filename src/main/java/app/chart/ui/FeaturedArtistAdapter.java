/*
 * Shows featured artists as cards with artwork, name, trend icon and a one-based rank, and opens
 * the artist detail screen when the artwork is tapped. Every element of the list from the
 * constructor or from updateArtists must be a TArtistChartInfo, because bindArtist casts each one.
 * Each card's 2.8:1 aspect ratio and dark gradient background are set once in the view holder's
 * constructor, which reads the adapter's context. The per-row content is filled in bindArtist.
 */
package app.chart.ui;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.charts.model.TArtistChartInfo;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.DrawableUtils;

import java.util.List;

import androidx.core.graphics.ColorUtils;

public class FeaturedArtistAdapter extends RecyclerView.Adapter {
    private Context context;
    private List items;

    public FeaturedArtistAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Navigates with a converted artist info object; the view argument is not read.
     */
    private void openArtistDetail(TArtistChartInfo artistChartInfo, View view) {
        MusicNavigator.startArtistDetail(this.context, artistChartInfo.convert2ArtistInfo());
    }

    public void bindArtist(FeaturedArtistViewHolder holder, int position) {
        TArtistChartInfo artistChartInfo = (TArtistChartInfo) this.items.get(position);

        Glide.with(this.context).load(artistChartInfo.artworkUrl).placeholder(DrawableIds.artwork_placeholder).into(holder.artwork);
        holder.artistName.setText(artistChartInfo.artistName);
        // Only the artwork responds to taps, and the listener captures this bound entry.
        holder.artwork.setOnClickListener(v -> openArtistDetail(artistChartInfo, v));
        // Reset because the default branch below may have hidden the icon on a recycled holder.
        holder.trendIcon.setVisibility(View.VISIBLE);
        // Codes 1, 2 and 3 select the up, down and flat icons; any other code hides the icon.
        switch (artistChartInfo.getChangedTrend()) {
            case 1:
                holder.trendIcon.setImageResource(DrawableIds.ic_trend_up);
                break;
            case 2:
                holder.trendIcon.setImageResource(DrawableIds.ic_trend_down);
                break;
            case 3:
                holder.trendIcon.setImageResource(DrawableIds.ic_trend_flat);
                break;
            default:
                holder.trendIcon.setVisibility(View.GONE);
                break;
        }

        // The padding test uses the shown rank itself: ranks 1 to 9 become 01 to 09, and rank 10
        // at position 9 gets no padding.
        String index = (position + 1) < 10 ? "0" : "";
        holder.rank.setText(index + (position + 1));
    }


    @Override
    public FeaturedArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new FeaturedArtistViewHolder(inflater.inflate(LayoutIds.item_featured_artist, parent, false));
    }

    public void updateArtists(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null list as well as for an empty one.
        return CollectionUtils.isEmpty(this.items) ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArtist((FeaturedArtistViewHolder) holder, position);
    }


    /**
     * A non-static inner class, so each holder can read the outer adapter's context to build its
     * background.
     */
    class FeaturedArtistViewHolder extends RecyclerView.ViewHolder {
        public ImageView artwork;
        public TextView artistName;
        public TextView rank;
        public ImageView trendIcon;
        public View container;
        public View divider;

        public FeaturedArtistViewHolder(View itemView) {
            super(itemView);
            this.artwork = itemView.findViewById(ViewIds.artwork_iv);
            this.artistName = itemView.findViewById(ViewIds.artist_name_tv);
            this.rank = itemView.findViewById(ViewIds.rank_tv);
            this.trendIcon = itemView.findViewById(ViewIds.trend_iv);
            this.container = itemView.findViewById(ViewIds.container);
            // The card view is stored in the divider field, and it is the view that receives the
            // 2.8:1 ratio.
            this.divider = itemView.findViewById(ViewIds.card_view);

            DensityUtils.setAspectRatio(this.divider, 2.8f, 1.0f);
            // Built once per holder from black at alpha 100 out of 255; recycled holders keep this
            // background without rebinding it.
            this.container.setBackground(DrawableUtils.createGradient(ColorUtils.setAlphaComponent(context.getResources().getColor(android.R.color.black), 100), 1, 80));
        }
    }
}
