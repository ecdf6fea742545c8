/*
 * Displays artist chart entries as rows whose artwork opens the artist detail screen when tapped.
 * Every element of the list from the constructor or from updateArtists must be a TArtistChartInfo,
 * because bindArtist casts each one. onBindViewHolder passes each recycled holder to bindArtist,
 * which loads the artwork with Glide and sets the name, trend icon and rank. It also gives the row
 * container a dark gradient background. The view holder sets both the artwork and the container to
 * a 2:1 aspect ratio when it is created.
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

public class ArtistChartAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * List of TArtistChartInfo entries; null is reported as zero rows by getItemCount.
     */
    private List items;

    public ArtistChartAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Converts the chart entry into an artist info object for the navigator; the view argument is
     * not read.
     */
    private void openArtistDetail(TArtistChartInfo artistChartInfo, View view) {
        MusicNavigator.startArtistDetail(this.context, artistChartInfo.convert2ArtistInfo());
    }

    public void bindArtist(ArtistChartViewHolder holder, int position) {
        TArtistChartInfo artistChartInfo = (TArtistChartInfo) this.items.get(position);

        // Glide shows the placeholder until the artwork URL has loaded into the recycled image
        // view.
        Glide.with(this.context).load(artistChartInfo.artworkUrl).placeholder(DrawableIds.artwork_placeholder).into(holder.artwork);
        holder.artistName.setText(artistChartInfo.artistName);
        // Only the artwork is clickable, and the listener captures this bound entry.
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

        // Shown rank is position + 2, zero-padded to two digits.
        String index = (position + 1) < 9 ? "0" : "";
        // Example: position 7 gives 8 < 9, so it shows 09; position 8 fails the test and shows 10.
        holder.rank.setText(index + (position + 2));

        // The gradient is built from black with alpha 100 out of 255 and is created again on every
        // bind.
        holder.container.setBackground(DrawableUtils.createGradient(ColorUtils.setAlphaComponent(context.getResources().getColor(android.R.color.black), 100), 1, 80));
    }


    @Override
    public ArtistChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ArtistChartViewHolder(inflater.inflate(LayoutIds.item_artist_chart, parent, false));
    }

    public void updateArtists(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // CollectionUtils.isEmpty covers both a null list and an empty list, giving zero rows.
        return CollectionUtils.isEmpty(this.items) ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArtist((ArtistChartViewHolder) holder, position);
    }


    class ArtistChartViewHolder extends RecyclerView.ViewHolder {
        public ImageView artwork;
        public TextView artistName;
        public TextView rank;
        public ImageView trendIcon;
        public View container;

        public ArtistChartViewHolder(View itemView) {
            super(itemView);
            this.artwork = itemView.findViewById(ViewIds.artwork_iv);
            this.artistName = itemView.findViewById(ViewIds.artist_name_tv);
            this.rank = itemView.findViewById(ViewIds.rank_tv);
            this.trendIcon = itemView.findViewById(ViewIds.trend_iv);
            this.container = itemView.findViewById(ViewIds.container);

            // Both views are given the same 2:1 ratio, so the gradient container matches the
            // artwork it sits on.
            DensityUtils.setAspectRatio(this.artwork, 2.0f, 1.0f);
            DensityUtils.setAspectRatio(this.container, 2.0f, 1.0f);
        }
    }
}
