/*
 * Renders a ranked track chart. Each row shows the rank, title and artist (with a formatted
 * ranking metric when it is positive), a cover reflecting whether the player is playing that
 * track, a download badge and a trend icon. A tap plays the track or falls back to a search,
 * depending on config and on YTMApiParams availability; a long press and the more button open the
 * same options dialog. The context and items fields come from ChartListAdapter, and each item must
 * be a TTrackChartInfo. Playing state is read from the MediaPlayer singleton at bind time, so a
 * row only updates when it is rebound.
 */
package app.chart.ui;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.MusicItemMenuDialog;
import app.dialog2.PromoDialog;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.music.base.ui.view.MusicCoverView;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.charts.model.TTrackChartInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.text.NumberFormat;
import java.util.List;

public class RankedTrackAdapter extends ChartListAdapter {

    public RankedTrackAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public int getItemCount() {
        return this.items == null || this.items.size() == 0 ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRankedItem((RankedTrackHolder) holder, position);
    }

    @Override
    public RankedTrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new RankedTrackHolder(inflater.inflate(LayoutIds.trackChartItem, parent, false));
    }

    /**
     * True only when both items have a track, the tracks are equal and the player is playing, so a
     * paused current track counts as not playing. The null checks come first so that equals is
     * never called on a null track.
     */
    private boolean isCurrentlyPlaying(MusicItemInfo music) {
        MusicItemInfo currentMusicItem = MediaPlayer.getInstance().getCurrentItem();
        return currentMusicItem != null && music.getTrack() != null && currentMusicItem.getTrack() != null
                && music.getTrack().equals(currentMusicItem.getTrack())
                && MediaPlayer.getInstance().isPlaying();
    }

    /**
     * Three outcomes, checked in order: without YTM search support in config, open the general
     * search if it is supported; with support but YTMApiParams unavailable, open a keyword search;
     * otherwise play the single track directly.
     */
    private void searchOnYtm(TTrackChartInfo item, View view) {
        if (!Framework.getConfig().supportYTMSearch()) {
            MusicUtils.openSearchIfSupported(context, item.convert2MusicItemInfo().getQuery());
            return;
        }

        if (!YTMApiParams.get().isAvailable()) {
            MusicUtils.openSearchWithKeyword(context, item.convert2MusicItemInfo().getQuery());
            return;
        }
        MusicPlayHelper.playSingle(context, item.convert2MusicItemInfo());
    }

    /**
     * Returns true so the long press is consumed and does not also fire the row's click listener.
     */
    private boolean onRowLongClick(TTrackChartInfo item, View view) {
        showOptionsDialog(item);
        return true;
    }

    private void onMoreClick(TTrackChartInfo item, View view) {
        showOptionsDialog(item);
    }

    /**
     * When YTMApiParams is unavailable, PromoDialog is shown instead of the item menu.
     */
    private void showOptionsDialog(TTrackChartInfo item) {
        if (!YTMApiParams.get().isAvailable()) {
            new PromoDialog(context).show();
            return;
        }

        new MusicItemMenuDialog(context,
                item.convert2MusicItemInfo()
        ).show();
    }

    public void bindRankedItem(RankedTrackHolder holder, int position) {
        TTrackChartInfo info = (TTrackChartInfo) items.get(position);

        // The plain artist name is set first so a recycled row never keeps the previous item's
        // metric text; a metric of 0 or below leaves it plain. A metric of 1234567 is formatted
        // with the locale's grouping, for example "1,234,567" in an English locale.
        holder.titleView.setText(info.trackName);
        holder.artistView.setText(info.artistName);
        if (info.rankingMetric > 0) {
            holder.artistView.setText(context.getString(StringIds.artistWithRankingMetric, info.artistName, NumberFormat.getNumberInstance().format(info.rankingMetric)));
        }

        MusicItemInfo musicItemInfo = info.convert2MusicItemInfo();
        boolean playing = isCurrentlyPlaying(musicItemInfo);
        // Both the selection state and the cover status are reset on every bind from the same
        // playing flag.
        holder.rowView.setSelected(playing);
        holder.coverView.updateStatus(musicItemInfo, playing, false);

        MusicItemInfo.DownloadStatus downloadStatus = MusicUtils.getDownloadStatus(musicItemInfo);
        // Only SMART_DOWNLOADED and DOWNLOADED show a badge; every other status hides it, which
        // also clears a badge left over from recycling.
        switch (downloadStatus) {
            case SMART_DOWNLOADED:
                holder.downloadIcon.setImageResource(DrawableIds.smartDownloadedIcon);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                break;
            case DOWNLOADED:
                holder.downloadIcon.setImageResource(DrawableIds.downloadedIcon);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.downloadIcon.setVisibility(View.GONE);
        }

        // Made visible first because the default branch hides it. Trend values 1, 2 and 3 pick the
        // drawables named trendNewIcon, trendDownIcon and trendUpIcon, and any other value hides
        // the icon.
        holder.trendIcon.setVisibility(View.VISIBLE);
        switch (info.getChangedTrend()) {
            case 1:
                holder.trendIcon.setImageResource(DrawableIds.trendNewIcon);
                break;
            case 2:
                holder.trendIcon.setImageResource(DrawableIds.trendDownIcon);
                break;
            case 3:
                holder.trendIcon.setImageResource(DrawableIds.trendUpIcon);
                break;
            default:
                holder.trendIcon.setVisibility(View.GONE);
        }
        // The rank is 1-based and padded to two digits below 10: position 0 shows "01", position 8
        // shows "09", position 9 shows "10" and position 99 shows "100".
        holder.rankView.setText((position < 9 ? "0" : "") + (position + 1));
        holder.rowView.setOnClickListener(v -> {
            searchOnYtm(info, v);
        });

        holder.rowView.setOnLongClickListener(v -> {
            return onRowLongClick(info, v);
        });

        // The more button is hidden when the music library is unsupported, though a long press on
        // the row still opens the options dialog.
        holder.moreButton.setVisibility(Framework.getConfig().supportMusicLibrary() ? View.VISIBLE : View.GONE);
        holder.moreButton.setOnClickListener(v -> {
            onMoreClick(info, v);
        });
    }

    class RankedTrackHolder extends RecyclerView.ViewHolder {
        public TextView rankView;
        public TextView titleView;
        public TextView artistView;

        public MusicCoverView coverView;
        public ImageView trendIcon;
        public ImageView downloadIcon;
        public ImageView moreButton;

        public View rowView;

        public RankedTrackHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.title);
            artistView = itemView.findViewById(ViewIds.subtitle);
            coverView = itemView.findViewById(ViewIds.musicCover);
            moreButton = itemView.findViewById(ViewIds.moreButton);
            rankView = itemView.findViewById(ViewIds.rankText);
            trendIcon = itemView.findViewById(ViewIds.trendImage);
            rowView = itemView.findViewById(ViewIds.itemRoot);
            downloadIcon = itemView.findViewById(ViewIds.downloadStatus);
        }
    }
}
