/*
 * Lists music or video items with a title, a detail line, a storage location label and cover
 * status, plus an action button for items that are not local files. mode 0 is video mode, where
 * titles get two lines and the cover is told to render as video. Tapping a row plays that single
 * item. A long press toasts the local file path, and the action button clears the item's hidden
 * flag in the database.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.galvalia.music.base.ui.view.MusicCoverView;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.FileSizeFormatter;

import java.util.List;

import toast.ToastUtils;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    private List<MusicItemInfo> items;
    private Context context;
    private int mode;

    public MusicAdapter(Context context, List<MusicItemInfo> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    /**
     * Empty duration returns the size alone, which is empty when size is not positive. Non-music
     * items use the resolution format when a resolution exists, else the plain video format; music
     * joins duration and size. Example: music with size 0 and duration "3:20" gives pairFormat of
     * "3:20" and "".
     */
    private String getDetailText(MusicItemInfo item) {
        String size = item.size > 0 ? FileSizeFormatter.getSizeText(item.size) : "";
        String duration = item.getDuration();
        if (TextUtils.isEmpty(duration)) {
            return size;
        }

        if (!item.isMusic()) {
            String resolution = item.getResolutionShortName();
            if (!TextUtils.isEmpty(resolution)) {
                return context.getString(StringIds.videoInfoWithResolution, duration, size, resolution);
            }
            return context.getString(StringIds.videoInfo, duration, size);
        } else {
            return context.getString(StringIds.pairFormat, duration, size);
        }
    }

    private boolean isVideoMode() {
        return this.mode == 0;
    }

    /**
     * Only the database flag and a toast change; the list is not updated or notified, so the row
     * stays until new items are set.
     */
    private void downloadItem(MusicItemInfo item, View v) {
        MusicDbHelper.setItemHidden(context, item.videoSourceId, item.src, false);
        ToastUtils.success(Framework.getContext(), StringIds.actionDone).show();
    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private static boolean showFileInfo(MusicItemInfo item, View v) {
        ToastUtils.info(Framework.getContext(), item.localFilePath).show();
        return true;
    }

    private void openItem(MusicItemInfo item, View v) {
        MusicPlayHelper.playSingle(context, item);
    }

    public void bindMusic(MusicViewHolder holder, int position) {
        MusicItemInfo item = items.get(position);
        holder.titleView.setText(item.getTrack());
        holder.titleView.setMaxLines(isVideoMode() ? 2 : 1);
        holder.detailView.setText(getDetailText(item));

        String bottomTip = context.getString(StringIds.defaultLocation);
        // A null or empty path keeps the default location label.
        if (!TextUtils.isEmpty(item.localFilePath) && item.localFilePath.contains("Android/media")) {
            bottomTip = context.getString(StringIds.androidMedia);
        }
        holder.statusView.setText(bottomTip);
        // Hidden status is switched off before updateStatus, since holders are reused across
        // items.
        holder.coverView.setShowHiddenStatus(false);
        holder.coverView.updateStatus(item, false, isVideoMode());
        // Local files hide the action button; other items show it.
        holder.actionView.setVisibility(item.isLocalFile() ? View.GONE : View.VISIBLE);
        holder.actionView.setOnClickListener(v -> downloadItem(item, v));
        holder.rootView.setOnLongClickListener(v -> showFileInfo(item, v));
        holder.rootView.setOnClickListener(v -> openItem(item, v));
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MusicViewHolder(inflater.inflate(LayoutIds.musicItem, parent, false));
    }

    public void setItems(List<MusicItemInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return this.items == null || this.items.size() == 0 ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        bindMusic(holder, position);
    }

    static class MusicViewHolder extends RecyclerView.ViewHolder {
        public MusicCoverView coverView;
        public TextView titleView;
        public TextView statusView;
        public TextView detailView;
        public View actionView;
        public View rootView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(ViewIds.musicCover);
            titleView = itemView.findViewById(ViewIds.title);
            statusView = itemView.findViewById(ViewIds.locationLabel);
            detailView = itemView.findViewById(ViewIds.detailLabel);
            actionView = itemView.findViewById(ViewIds.actionButton);
            rootView = itemView.findViewById(ViewIds.itemContainer);
        }
    }
}
