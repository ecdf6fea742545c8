/*
 * Shows a ranked list of album chart entries in a RecyclerView and opens an album's playlist
 * screen when its row is tapped. Every element of the list passed to the constructor or to
 * updateAlbums must be a TAlbumChartInfo, because bindAlbum casts each one. RecyclerView calls
 * onCreateViewHolder to inflate a row and onBindViewHolder to fill it, and onBindViewHolder hands
 * the work to bindAlbum. Each tap listener captures the entry that was bound, so a click acts on
 * the album shown at bind time.
 */
package app.chart.ui;

import res.DimenIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.charts.model.TAlbumChartInfo;
import com.bumptech.glide.Glide;
import com.torlabex.download.engine.model.TPlaylistInfo;

import java.util.List;

public class AlbumChartAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Raw list of TAlbumChartInfo entries; it may be null, which getItemCount reports as zero
     * rows.
     */
    private List items;

    public AlbumChartAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Converts the entry to a playlist and sets its source field to a fixed string before the
     * navigator opens the playlist detail screen; the view argument is not read.
     */
    private void openAlbumPlaylist(TAlbumChartInfo albumChartInfo, View view) {
        TPlaylistInfo playlistInfo = albumChartInfo.convert2Playlist();
        playlistInfo.source = "spotify";
        MusicNavigator.startPlaylistDetailFromInfo(context, playlistInfo);
    }

    public void bindAlbum(AlbumChartViewHolder holder, int position) {
        TAlbumChartInfo albumChartInfo = (TAlbumChartInfo) this.items.get(position);

        // Starts hidden because the holder may be recycled from another row; the artworkUrl check
        // below sets its final visibility.
        holder.artwork.setVisibility(View.GONE);

        holder.title.setText(albumChartInfo.name);
        // A missing artist clears the text, so a recycled row does not keep the previous album's
        // artist name.
        if (albumChartInfo.artist != null) {
            holder.artistName.setText(albumChartInfo.artist.artistName);
        } else {
            holder.artistName.setText("");
        }
        // Reset to visible first, because the default branch below may have hidden the icon on
        // this recycled holder.
        holder.trendIcon.setVisibility(View.VISIBLE);
        // Trend codes 1, 2 and 3 select the up, down and flat icons; any other value hides the
        // icon.
        switch (albumChartInfo.getChangedTrend()) {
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

        if (!TextUtils.isEmpty(albumChartInfo.artworkUrl)) {
            // The override size comes from a dimension resource, already converted to pixels for
            // the device.
            Glide.with(this.context).load(albumChartInfo.artworkUrl)
                    .placeholder(DrawableIds.thumbnail_placeholder)
                    .override(context.getResources().getDimensionPixelSize(DimenIds.thumbnail_size))
                    .into(holder.thumbnail);
        }
        // The default artwork shows only when there is no URL to load, for example when artworkUrl
        // is null or empty.
        holder.artwork.setVisibility(TextUtils.isEmpty(albumChartInfo.artworkUrl) ? View.VISIBLE : View.GONE);

        // Ranks are one-based and padded to two digits: position 0 shows 01, position 8 shows 09,
        // and position 9 shows 10 with no padding.
        String index = position < 9 ? "0" : "";
        holder.rank.setText(index + (position + 1));
        holder.container.setOnClickListener(v -> openAlbumPlaylist(albumChartInfo, v));

    }


    @Override
    public AlbumChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AlbumChartViewHolder(inflater.inflate(LayoutIds.item_album_chart, parent, false));
    }

    public void updateAlbums(List items) {
        this.items = items;
        // The whole list is replaced and no item range is given, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so binding never reads a null list.
        if (this.items == null || this.items.size() == 0) return 0;
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbum((AlbumChartViewHolder) holder, position);
    }

    class AlbumChartViewHolder extends RecyclerView.ViewHolder {
        public ImageView artwork;
        public TextView title;
        public TextView artistName;
        public ImageView thumbnail;
        public TextView rank;
        public ImageView trendIcon;
        public View container;

        public AlbumChartViewHolder(View itemView) {
            super(itemView);
            this.artwork = itemView.findViewById(ViewIds.default_artwork_iv);
            this.title = itemView.findViewById(ViewIds.title_tv);
            this.artistName = itemView.findViewById(ViewIds.subtitle_tv);
            this.thumbnail = itemView.findViewById(ViewIds.thumbnail_iv);
            this.rank = itemView.findViewById(ViewIds.rank_tv);
            this.trendIcon = itemView.findViewById(ViewIds.trend_iv);
            this.container = itemView.findViewById(ViewIds.item_container);
        }
    }
}
