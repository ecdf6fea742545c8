/*
 * Shows ranked chart tracks and plays them. When the app's configuration supports a music library,
 * a tap queues the whole chart as music videos; otherwise it falls back to a search. The item list
 * and context come from ChartListAdapter, and updateItems there replaces them. Every element must
 * be a TTrackChartInfo, because bindTrack and playTrack cast it. bindTrack wires three actions per
 * row: a tap plays the track, a long press logs its ISRC, and the menu button opens an item menu
 * dialog. Each time a track is played or its menu is shown, it is converted through toMusicItem.
 */
package app.chart.ui;

import app.dialog2.MusicItemMenuDialog;

import res.ChartStringIds;
import res.DimenIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.charts.model.TTrackChartInfo;
import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.EventTracker;
import com.dalmelia.lib.uitls.TimeFormatter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;

public class TrackChartAdapter extends ChartListAdapter {

    public TrackChartAdapter(Context context, List items) {
        super(context, items);
    }

    /**
     * Marks the converted item as a music video with media type 0 and an empty artist string. The
     * same steps apply to the queue, the start item and the menu item.
     */
    private MusicItemInfo toMusicItem(TTrackChartInfo item) {
        MusicItemInfo musicItemInfo = item.convert2MusicItemInfo();
        musicItemInfo.isMusicVideo = true;
        musicItemInfo.mediaType = 0;
        musicItemInfo.artist = "";
        return musicItemInfo;
    }

    private void playTrack(TTrackChartInfo trackChartInfo, View view) {
        // Without a music library, the tap becomes a search for the track's query and nothing is
        // queued.
        if (!Framework.getConfig().supportMusicLibrary()) {
            MusicUtils.openSearchIfSupported(this.context, trackChartInfo.getQuery());
            return;
        }

        List<MusicItemInfo> itemInfos = new ArrayList<>();
        // Unchecked cast: every element must be a TTrackChartInfo, or the loop throws
        // ClassCastException. The queue keeps the list order, so it matches the ranks shown.
        for (TTrackChartInfo info : (List<TTrackChartInfo>) this.items) {
            itemInfos.add(toMusicItem(info));
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("isVideoMode", true);
        // The clicked track is converted again and passed as the start item. The whole chart is
        // the queue, the charts title string is its name, and video mode is turned on.
        MusicPlayHelper.playListWithBundle(this.context, context.getString(StringIds.charts_title), toMusicItem(trackChartInfo), itemInfos, bundle);
    }

    /**
     * Returns true so the long press counts as handled and the row's click does not also fire; it
     * only logs the ISRC as an event value.
     */
    private boolean copyIsrc(TTrackChartInfo trackChartInfo, View view) {
        EventTracker.getInstance(this.context).logEvent("isrc", trackChartInfo.isrc);
        return true;
    }

    private void showTrackMenu(TTrackChartInfo trackChartInfo, View view) {
        new MusicItemMenuDialog(this.context, toMusicItem(trackChartInfo), 1).show();
    }

    public void bindTrack(TrackChartViewHolder holder, int position) {
        TTrackChartInfo trackChartInfo = (TTrackChartInfo) this.items.get(position);

        // Hidden first, because the holder may be recycled; the artworkUrl check below decides its
        // final state.
        holder.artwork.setVisibility(View.GONE);
        holder.title.setText(trackChartInfo.trackName);
        // The duration is shown in whole seconds, truncated: 215900 ms gives 215 before
        // TimeFormatter formats it.
        holder.subtitle.setText(TimeFormatter.format((int) (trackChartInfo.durationInMillis / 1000)));
        // A positive ranking metric replaces the duration text with the artist name and the metric
        // in locale grouping, for example 1234567 as 1,234,567 in a US locale.
        if (trackChartInfo.rankingMetric > 0) {
            holder.subtitle.setText(this.context.getString(ChartStringIds.artist_ranking_metric, trackChartInfo.artistName, NumberFormat.getNumberInstance().format(trackChartInfo.rankingMetric)));
        }
        // Reset because the default branch may have hidden the icon on this recycled holder.
        holder.trendIcon.setVisibility(View.VISIBLE);
        // Codes 1, 2 and 3 select the up, down and flat icons; any other code hides the icon.
        switch (trackChartInfo.getChangedTrend()) {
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

        if (!TextUtils.isEmpty(trackChartInfo.artworkUrl)) {
            Glide.with(this.context).load(trackChartInfo.artworkUrl)
                    .placeholder(DrawableIds.thumbnail_placeholder)
                    .override(context.getResources().getDimensionPixelSize(DimenIds.thumbnail_size))
                    .into(holder.thumbnail);
        }
        // The default artwork shows only when artworkUrl is null or empty.
        holder.artwork.setVisibility(TextUtils.isEmpty(trackChartInfo.artworkUrl) ? View.VISIBLE : View.GONE);

        // The rank is one-based and padded to two digits: position 8 shows 09, position 9 shows
        // 10.
        String index = position < 9 ? "0" : "";
        holder.rank.setText(index + (position + 1));
        holder.container.setOnClickListener(v -> playTrack(trackChartInfo, v));
        // A long press is consumed by copyIsrc, so it does not start playback.
        holder.container.setOnLongClickListener(v -> copyIsrc(trackChartInfo, v));
        // The menu button appears only when a music library is supported, the same check that
        // playTrack makes.
        holder.addButton.setVisibility(Framework.getConfig().supportMusicLibrary() ? View.VISIBLE : View.GONE);
        holder.addButton.setOnClickListener(v -> showTrackMenu(trackChartInfo, v));
    }


    @Override
    public TrackChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TrackChartViewHolder(inflater.inflate(LayoutIds.item_track_chart, parent, false));
    }


    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero rows.
        if (this.items == null || this.items.size() == 0) return 0;
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrack((TrackChartViewHolder) holder, position);
    }


    class TrackChartViewHolder extends RecyclerView.ViewHolder {
        public ImageView artwork;
        public TextView title;
        public TextView subtitle;
        public ImageView thumbnail;
        public ImageView addButton;

        public TextView rank;
        public ImageView trendIcon;
        public View container;

        public TrackChartViewHolder(View itemView) {
            super(itemView);
            this.artwork = itemView.findViewById(ViewIds.default_artwork_iv);
            this.title = itemView.findViewById(ViewIds.title_tv);
            this.subtitle = itemView.findViewById(ViewIds.subtitle_tv);
            this.thumbnail = itemView.findViewById(ViewIds.thumbnail_iv);
            this.addButton = itemView.findViewById(ViewIds.menu_btn);
            this.rank = itemView.findViewById(ViewIds.rank_tv);
            this.trendIcon = itemView.findViewById(ViewIds.trend_iv);
            this.container = itemView.findViewById(ViewIds.item_container);
        }
    }
}
