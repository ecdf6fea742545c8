/*
 * Shows chart tracks as video cards: each row gets a cover image and the track name, and tapping
 * the cover starts playback of the whole list in video mode, or opens a search when the framework
 * config does not support the music library. The list is held untyped, so every element must be a
 * TTrackChartInfo, because both binding and playback cast it. sourceName is only read when a cover
 * is tapped, so setSourceName must be called before then for the source to reach the player.
 */
package app.chart.ui;

import com.bumptech.glide.RequestBuilder;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.charts.model.TTrackChartInfo;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartTrackAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Untyped list of TTrackChartInfo that may be null; getItemCount then reports zero and nothing
     * is bound.
     */
    private List items;
    private String sourceName;

    public ChartTrackAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Replaces the list wholesale and redraws every row, since no per-item change is reported.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrackItem((TrackHolder) holder, position);
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TrackHolder(inflater.inflate(LayoutIds.videoChartItem, parent, false));
    }

    /**
     * The cover request starts from the item's converted MusicItemInfo and shows the default cover
     * until the image loads. The click listener captures this item, so a recycled holder always
     * plays the item last bound to it.
     */
    public void bindTrackItem(TrackHolder holder, int position) {
        TTrackChartInfo item = (TTrackChartInfo) items.get(position);
        MusicItemInfo music = item.convert2MusicItemInfo();

        ((RequestBuilder) ThumbnailLoader.createCoverRequest(context, music, 0)
                .placeholder(DrawableIds.defaultTrackCover))
                .into(holder.coverView);

        holder.titleView.setText(item.trackName);

        holder.coverView.setOnClickListener(v -> playAsVideo(item, v));
    }

    /**
     * Converts every chart entry through convertTSongInfo to build the queue handed to the player;
     * it is rebuilt on each tap, so it reflects whatever list is current.
     */
    private List toMusicItems() {
        List<MusicItemInfo> itemList = new ArrayList<>();
        for (TTrackChartInfo item : (List<TTrackChartInfo>) items) {
            itemList.add(item.convertTSongInfo().convert2MusicItemInfo());
        }
        return itemList;
    }

    private void playAsVideo(TTrackChartInfo item, View v) {
        if (!Framework.getConfig().supportMusicLibrary()) {
            MusicUtils.openSearchIfSupported(context, item.getQuery());
            return;
        }

        // Only the clicked item is marked isMusicVideo; the rest of the queue is passed as
        // converted, and the isVideoMode flag travels separately in the bundle.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isVideoMode", true);
        MusicItemInfo clickedMusic = item.convertTSongInfo().convert2MusicItemInfo();
        clickedMusic.isMusicVideo = true;
        MusicPlayHelper.playListWithBundle(context, sourceName, clickedMusic, toMusicItems(), bundle);
    }

    class TrackHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;

        public TrackHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(ViewIds.thumbnail);
            titleView = itemView.findViewById(ViewIds.videoTitle);

            DensityUtils.setAspectRatio(coverView, 2.2f, 9.0f / 16.0f);
            DensityUtils.scaleTextSize(titleView, 2.2f);
        }
    }
}
