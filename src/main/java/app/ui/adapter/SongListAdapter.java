/*
 * Lists songs in a RecyclerView, optionally split into date groups, and routes taps to playback,
 * search, a menu dialog or batch selection. items holds only songs, while displayItems is what the
 * view shows: the same songs, plus marker entries that groupByDate inserts when sortMode is
 * nonzero. replaceItems, appendItems, removeItem and setSortMode each update displayItems along
 * with items and then call notifyDataSetChanged. getItemViewType tells marker rows (type 1) from
 * song rows (type 2) by the marker's ytVideoId. Binding a song row reads the shared MediaPlayer
 * instance and theme attributes to mark the playing item.
 */
package app.ui.adapter;

import app.dialog2.MusicItemMenuDialog;
import app.dialog2.MusicItemMenuDialog2;
import app.resources.AttrIds;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import guide.BaseGuideActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.ui.BatchSelectSongActivity;
import com.galvalia.music.base.ui.view.MusicCoverView;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PlayerStyleHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.FileSizeFormatter;
import com.torlabex.whatsapp.sticker.util.ObjectCache;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends PlayerSyncAdapter {
    private Context context;
    /**
     * Songs only, with no markers. After the constructor it is the same list object as
     * displayItems, and replaceItems makes them two separate copies.
     */
    private List items;
    /**
     * The rows actually shown. Its size is the item count, and the positions the view passes index
     * into it.
     */
    private List displayItems;
    /**
     * 0 shows items ungrouped, 1 groups by updateTime and 2 by createTime. Any other nonzero value
     * groups by updateTime but shows neither header label.
     */
    private int sortMode = 0;
    /**
     * Only 0 gives two-line titles and the second menu dialog; the default 2 gives one-line rows.
     */
    private int lineMode = 2;
    private int dialogMode = 0;
    private boolean showIndex = false;
    private boolean showPlayCount = false;
    /**
     * When false, the menu dialog never opens and the menu button shows a disabled icon.
     */
    private boolean interactive = true;
    private String playlistId;
    private OnSongClickListener clickListener;
    private OnSongActionListener actionListener;

    public static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView updatedLabel;
        public TextView createdLabel;

        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            updatedLabel = itemView.findViewById(ViewIds.updated_label);
            createdLabel = itemView.findViewById(ViewIds.created_label);
        }
    }

    static class SongViewHolder extends RecyclerView.ViewHolder {
        public MusicCoverView coverView;
        public TextView titleText;
        public TextView subtitleText;
        public ImageView menuButton;
        public ImageView statusIcon;
        public View rowView;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ViewIds.title);
            subtitleText = itemView.findViewById(ViewIds.subtitle);
            menuButton = itemView.findViewById(ViewIds.menu_button);
            statusIcon = itemView.findViewById(ViewIds.status_icon);
            coverView = itemView.findViewById(ViewIds.cover_view);
            rowView = itemView.findViewById(ViewIds.row_view);
        }
    }

    public interface OnSongClickListener {
        void onSongClick(int position, MusicItemInfo item);
    }

    public interface OnSongActionListener {
        void onSongAction(MusicItemInfo item);
    }

    public interface OnItemDeletedListener {
        void onItemDeleted(MusicItemInfo item);
    }

    public SongListAdapter(Context context, List items) {
        this.context = context;
        this.displayItems = items;
        this.items = items;
        // sortMode is still 0 here, so this call leaves the given list ungrouped; grouping starts
        // with setSortMode.
        groupByDate();
    }

    /**
     * Like the other flag and listener setters below, this triggers no redraw and applies only to
     * rows bound afterwards.
     */
    public void setShowPlayCount(boolean enabled) {
        showPlayCount = enabled;
    }

    public void setPlaylistId(String id) {
        playlistId = id;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void replaceItems(List items) {
        // Both lists are copied, so later changes to the caller's list do not reach the adapter.
        this.displayItems = new ArrayList<>(items);
        this.items = new ArrayList<>(items);
        groupByDate();
        notifyDataSetChanged();
    }

    public void appendItems(List items) {
        // Removes, from the caller's own list, every entry equal to one already held, so the
        // argument is changed in place. Holding [a, b] and appending [b, c] adds only c.
        items.removeAll(this.items);
        this.items.addAll(items);
        // When both fields point at one list, the songs were already added above, and adding them
        // again would show them twice.
        if (this.displayItems != this.items) {
            this.displayItems.addAll(items);
        }
        groupByDate();
        notifyDataSetChanged();
    }

    public List getItems() {
        // Returns a copy, so callers cannot change the adapter's list through it.
        return new ArrayList<>(this.items);
    }

    @Override
    public int getItemCount() {
        return displayItems != null && displayItems.size() != 0 ? displayItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder and onBindViewHolder both depend on these two values.
        return isDateHeader((MusicItemInfo) displayItems.get(position)) ? 1 : 2;
    }

    private int countHeaders() {
        int count = 0;
        for (int i = 0; i < displayItems.size(); i++) {
            if (getItemViewType(i) != 2) count++;
        }
        return count;
    }

    /**
     * Counts markers at indices below position by walking the list on each call. With markers at 0
     * and 3, position 5 gives 2.
     */
    private int countHeadersBefore(int position) {
        int count = 0;
        for (int i = 0; i < position; i++) {
            if (getItemViewType(i) != 2) count++;
        }
        return count;
    }

    protected boolean isTwoLine(MusicItemInfo item) {
        // The item is not consulted; the answer depends only on lineMode.
        return lineMode == 0;
    }

    // Inserts a "date" marker item before each run of items sharing the same date label.
    private void groupByDate() {
        if (sortMode == 0) return;
        List grouped = new ArrayList();
        String lastDateLabel = "";
        for (MusicItemInfo item : (List<MusicItemInfo>) this.items) {
            long timestamp = item.updateTime;
            if (sortMode == 2) {
                timestamp = item.createTime;
            }
            String dateLabel = ActivityUtils.formatDate(context, timestamp);
            // A marker is added for the first item and again whenever the label changes. Labels A,
            // A, B become [marker A, song, song, marker B, song].
            if (TextUtils.isEmpty(lastDateLabel) || !dateLabel.equals(lastDateLabel)) {
                // A marker is a bare MusicItemInfo whose title carries the label and whose
                // ytVideoId is the text that isDateHeader checks.
                MusicItemInfo header = new MusicItemInfo();
                header.title = dateLabel;
                header.ytVideoId = "date";
                grouped.add(header);
                lastDateLabel = dateLabel;
            }
            grouped.add(item);
        }
        // Markers are rebuilt from items on each call, so earlier markers in displayItems never
        // carry over.
        this.displayItems = grouped;
    }

    private boolean allItemsLocal() {
        for (MusicItemInfo item : (List<MusicItemInfo>) this.displayItems) {
            // Markers are skipped, and an empty list counts as all local. When the result is true,
            // bindSongHolder skips the download-status lookup.
            if (TextUtils.isEmpty(item.localFilePath) && !isDateHeader(item)) {
                return false;
            }
        }
        return true;
    }

    private boolean isDateHeader(MusicItemInfo item) {
        return "date".equals(item.ytVideoId);
    }

    private boolean isInPlayerActivity() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        return activity != null && activity instanceof BaseGuideActivity;
    }

    private boolean isNightMode() {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(AttrIds.nightMode, typedValue, true);
        // The night-mode attribute counts as on only when its resolved data equals 1.
        return typedValue.data == 1;
    }

    private boolean isNowPlaying(MusicItemInfo item) {
        MusicItemInfo currentItem = MediaPlayer.getInstance().getCurrentItem();
        if (currentItem == null) return false;
        // A paused current item is not treated as playing, so it gets no accent colour and keeps
        // its index.
        return item.equals(currentItem) && MediaPlayer.getInstance().isPlaying();
    }

    // Title color of the playing item taken from the theme, or -1 when the style does not use it.
    private int getAccentColor() {
        // Returning -1 makes bindSongHolder leave the title colour untouched.
        if (!PlayerStyleHelper.forceRotate) return -1;
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(AttrIds.playingTitleColor, typedValue, true)) {
            // A direct colour value in data wins. Otherwise the resource id is looked up, falling
            // back to playing_title when that fails or the attribute is missing.
            if (typedValue.resourceId != 0 || typedValue.data != 0) {
                if (typedValue.data != 0) {
                    return typedValue.data;
                }
                try {
                    return ContextCompat.getColor(context, typedValue.resourceId);
                } catch (Exception e) {
                    return context.getColor(ColorRes.playing_title);
                }
            }
        }
        return context.getColor(ColorRes.playing_title);
    }

    /**
     * Uses the same lookup as getAccentColor for the normal title colour, but returns -1 instead
     * of a fallback colour.
     */
    private int getNormalColor() {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(AttrIds.titleColor, typedValue, true)) {
            if (typedValue.resourceId != 0 || typedValue.data != 0) {
                if (typedValue.data != 0) {
                    return typedValue.data;
                }
                try {
                    return ContextCompat.getColor(context, typedValue.resourceId);
                } catch (Exception e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    private String buildSubtitle(MusicItemInfo item) {
        // The play-count form takes priority over all the others and applies to any item type.
        if (showPlayCount && item.playCount > 0) {
            String playCountText = context.getString(StringIds.play_count, item.playCount);
            return context.getString(StringIds.two_part_subtitle, item.getArtist(), playCountText);
        }
        if (item.isMusic()) {
            return item.getArtist();
        }

        // Only non-music items reach this point. Size shows only when positive. Without a
        // duration, only the size text is returned. Otherwise the text is duration and size, plus
        // the short resolution name when one exists.
        String sizeText = item.size > 0L ? FileSizeFormatter.getSizeText(item.size) : "";
        String duration = item.getDuration();
        if (TextUtils.isEmpty(duration)) {
            return sizeText;
        }

        if (item.isMusic()) {
            return context.getString(StringIds.two_part_subtitle, duration, sizeText);
        }
        String resolution = item.getResolutionShortName();
        if (TextUtils.isEmpty(resolution)) {
            return context.getString(StringIds.video_subtitle, duration, sizeText);
        }
        return context.getString(StringIds.video_subtitle_resolution, duration, sizeText, resolution);
    }

    private void onItemClick(MusicItemInfo item, View anchor) {
        showActionDialog(item);
    }

    /**
     * Both branches return true, which consumes the long press so the row's click does not also
     * fire. Music items open batch selection, with a copy of the songs passed through the shared
     * cache key rather than the intent.
     */
    private boolean onItemLongClick(MusicItemInfo item, View anchor) {
        if (item.isMusic()) {
            ObjectCache.putCachedObject("batchSelectData", getItems());
            Intent intent = new Intent(context, BatchSelectSongActivity.class);
            context.startActivity(intent);
            return true;
        }
        showActionDialog(item);
        return true;
    }

    private void showActionDialog(MusicItemInfo item) {
        // Menu taps and non-music long presses do nothing while the adapter is not interactive.
        if (!interactive) return;
        // A delete reported by either dialog removes the item here and redraws the list.
        OnItemDeletedListener deletedListener = (deleted) -> onItemDeleted(deleted);
        if (isTwoLine(item)) {
            MusicItemMenuDialog2 dialog2 = new MusicItemMenuDialog2(context, item);
            dialog2.setActionListener(deletedListener);
            dialog2.show();
        } else {
            MusicItemMenuDialog dialog = new MusicItemMenuDialog(context, item, dialogMode);
            dialog.setResultListener(deletedListener);
            dialog.show();
        }
    }

    private void onDownloadClick(MusicItemInfo item, int position, MusicItemInfo.DownloadStatus downloadStatus, View anchor) {
        // Order matters. A successful TMDB detail jump handles the tap entirely, and after it a
        // click listener replaces the default action. An action listener is only notified, and the
        // default action still runs.
        if (Framework.getConfig().supportTMDB() && Framework.getTmdbService().jumpMovieAndTVDetail(context, item)) {
            return;
        }
        if (clickListener != null) {
            clickListener.onSongClick(position, item);
            return;
        }
        if (actionListener != null) {
            actionListener.onSongAction(item);
        }
        // downloadStatus is the value captured when the row was bound, and it is UNKNOWN whenever
        // allItemsLocal was true at that time.
        if (!item.isLocalFile() && item.isMusic() && !Framework.getConfig().supportYTMSearch() && downloadStatus == MusicItemInfo.DownloadStatus.UNKNOWN) {
            MusicUtils.openSearchWithKeyword(context, item.getQuery());
        } else if (TextUtils.isEmpty(playlistId)) {
            MusicPlayHelper.playSingle(context, item);
        } else {
            // The list passed along is a copy of items and holds songs only.
            MusicPlayHelper.playList(context, playlistId, item, new ArrayList(items));
        }
    }

    private void onItemDeleted(MusicItemInfo item) {
        removeItem(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            bindSongHolder((SongViewHolder) holder, position);
        }
        if (getItemViewType(position) == 1) {
            bindDateHeader((DateHeaderViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new DateHeaderViewHolder(inflater.inflate(LayoutIds.item_date_header, parent, false));
        }
        return new SongViewHolder(inflater.inflate(LayoutIds.item_song, parent, false));
    }

    private void bindSongHolder(SongViewHolder holder, int position) {
        MusicItemInfo item = (MusicItemInfo) displayItems.get(position);
        holder.titleText.setText(item.getTrack());
        holder.titleText.setMaxLines(isTwoLine(item) ? 2 : 1);
        holder.subtitleText.setText(buildSubtitle(item));

        // The icon is hidden first so a recycled holder does not keep an icon from another item.
        // status stays UNKNOWN when every item is local.
        holder.statusIcon.setVisibility(View.GONE);
        MusicItemInfo.DownloadStatus status = MusicItemInfo.DownloadStatus.UNKNOWN;
        if (!allItemsLocal()) {
            status = MusicUtils.getDownloadStatus(item);
            switch (status) {
                case SMART_DOWNLOADED:
                    holder.statusIcon.setImageResource(DrawableIds.ic_smart_downloaded);
                    // Downloaded icons appear only when the theme reports night mode.
                    holder.statusIcon.setVisibility(isNightMode() ? View.VISIBLE : View.GONE);
                    break;
                case DOWNLOADED:
                    holder.statusIcon.setImageResource(DrawableIds.ic_downloaded);
                    holder.statusIcon.setVisibility(isNightMode() ? View.VISIBLE : View.GONE);
                    break;
                default:
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
            }
        }

        boolean nowPlaying = isNowPlaying(item);
        int normalColor = getNormalColor();
        int accentColor = getAccentColor();
        // The colour is set only when both theme lookups return a value other than -1.
        if (accentColor != -1 && normalColor != -1) {
            holder.titleText.setTextColor(nowPlaying ? accentColor : normalColor);
        }
        holder.coverView.updateStatus(item, nowPlaying, isTwoLine(item));
        // The number is position minus the markers above it plus 1, padded below 10. With no markers,
        // position 0 shows "01" and position 9 shows "10". The playing row shows no number.
        holder.coverView.setShowIndex(showIndex && !nowPlaying ? ((position - countHeadersBefore(position) < 9) ? "0" : "") + (position - countHeadersBefore(position) + 1) : "");

        if (!this.interactive) {
            holder.menuButton.setImageResource(DrawableIds.ic_menu_disabled);
        }
        // Listeners are set on each bind because holders are recycled and the lambdas capture this
        // item and position.
        holder.menuButton.setOnClickListener((view) -> onItemClick(item, view));
        holder.rowView.setOnLongClickListener((view) -> onItemLongClick(item, view));
        holder.rowView.setSelected(nowPlaying);
        // Copied into an effectively final local so the lambda below can capture it.
        MusicItemInfo.DownloadStatus finalStatus = status;
        holder.rowView.setOnClickListener((view) -> onDownloadClick(item, position, finalStatus, view));
    }

    private void bindDateHeader(DateHeaderViewHolder holder, int position) {
        holder.updatedLabel.setText(((MusicItemInfo) displayItems.get(position)).title);
        holder.createdLabel.setText(((MusicItemInfo) displayItems.get(position)).title);
        // Both labels carry the same text, and sortMode decides which one is visible.
        holder.updatedLabel.setVisibility(sortMode == 1 ? View.VISIBLE : View.GONE);
        holder.createdLabel.setVisibility(sortMode == 2 ? View.VISIBLE : View.GONE);
        // Rows shown while a BaseGuideActivity is the top activity use the guide colour.
        holder.updatedLabel.setTextColor(context.getColor(isInPlayerActivity() ? ColorRes.date_header_guide : ColorRes.date_header));
        holder.createdLabel.setTextColor(context.getColor(isInPlayerActivity() ? ColorRes.date_header_guide : ColorRes.date_header));
    }

    public void removeItem(MusicItemInfo item) {
        // Removal is by equals from both lists. Markers are rebuilt, so a date group emptied
        // here loses its header.
        items.remove(item);
        displayItems.remove(item);
        groupByDate();
        notifyDataSetChanged();
    }

    public void setSortMode(int mode) {
        sortMode = mode;
        // Switching back to 0 drops existing markers from displayItems, and the view is refreshed.
        if (mode != 0) {
            groupByDate();
        } else {
            displayItems = new ArrayList<>(items);
        }
        notifyDataSetChanged();
    }

    public void setLineMode(int mode) {
        lineMode = mode;
    }

    public void setDialogMode(int mode) {
        dialogMode = mode;
    }

    public void setClickListener(OnSongClickListener listener) {
        clickListener = listener;
    }

    public void setActionListener(OnSongActionListener listener) {
        actionListener = listener;
    }

    public void setShowIndex(boolean show) {
        showIndex = show;
    }
}
