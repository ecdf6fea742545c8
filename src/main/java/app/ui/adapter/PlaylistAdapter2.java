/*
 * Shows playlists with a name, a count subtitle and optional artwork, and lets rows be dragged to
 * reorder them. Each move step reorders the in-memory list and writes the whole order to the
 * database through MusicDbHelper. Drag start and drag finish redraw all rows, so the backgrounds
 * follow the drag state. A drag may begin only on the touch area side of a row, as checked in
 * isSwipeAllowed.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import drag.DragState;
import drag.DragStateFlags;
import drag.ItemTouchCallback;

import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.PlayListInfo;
import com.dalmelia.lib.uitls.UiUtils;

import holder.ItemViewHolder;

import java.util.List;

public class PlaylistAdapter2 extends RecyclerView.Adapter implements ItemTouchCallback {
    private Context context;
    private List<PlayListInfo> items;

    public PlaylistAdapter2(Context context, List<PlayListInfo> items) {
        this.context = context;
        this.items = items;
        setHasStableIds(true);
    }

    /**
     * playlistMediaType 1 picks mediaCountFormat, and any other value picks songCountFormat.
     * Virtual playlists show only the count. Other playlists pair an album or playlist label with
     * the count, so an album of 12 songs gives pairFormat(album label, songCountFormat with 12).
     */
    private String buildSubtitle(PlayListInfo playListInfo) {
        int formatResId = StringIds.songCountFormat;
        if (playListInfo.playlistMediaType == 1) {
            formatResId = StringIds.mediaCountFormat;
        }
        if (playListInfo.isVirtualPlaylist()) {
            return context.getString(formatResId, playListInfo.songCount);
        } else {
            String typeString = context.getString(playListInfo.isAlbum ? StringIds.album : StringIds.playlist);
            String trackCountString = context.getString(formatResId, playListInfo.songCount);
            return context.getString(StringIds.pairFormat, typeString, trackCountString);
        }
    }

    @Override
    public void onDragFinished(int fromPosition, int toPosition, boolean isPressed) {
        notifyDataSetChanged();
    }

    /**
     * Runs on each move step, and the new order is saved straight away. Moving from 0 to 2 in [A,
     * B, C] gives [B, C, A], and the database is updated at every intermediate step.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        PlayListInfo info = items.remove(fromPosition);
        this.items.add(toPosition, info);
        MusicDbHelper.updatePlayListOrder(context, this.items);
    }

    @Override
    public void onDragStarted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public boolean canDrop(int position, int index) {
        // Accepts a drop at every position.
        return true;
    }

    @Override
    public DragState getDragRange(RecyclerView.ViewHolder holder, int index) {
        PlaylistViewHolder vh = (PlaylistViewHolder) holder;
        return createActionItem(vh, index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaylistViewHolder vh = (PlaylistViewHolder) holder;
        bindPlaylist(vh, position);
    }

    @Override
    public boolean canStartDrag(RecyclerView.ViewHolder holder, int position, int startSlideX, int startSlideY) {
        PlaylistViewHolder vh = (PlaylistViewHolder) holder;
        return isSwipeAllowed(vh, position, startSlideX, startSlideY);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new PlaylistViewHolder(inflater.inflate(LayoutIds.playlistItem, parent, false));
    }

    public void bindPlaylist(PlaylistViewHolder holder, int position) {
        PlayListInfo item = items.get(position);

        holder.titleView.setText(item.getName());
        holder.subtitleView.setText(buildSubtitle(item));

        // TextUtils.isEmpty also treats null as empty, so a playlist without an artwork URL has
        // its image view hidden rather than left showing a previous row's image.
        if (!TextUtils.isEmpty(item.getArtworkUrl())) {
            holder.artworkView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(item.artworkUrl)
                    .placeholder(DrawableIds.playlistPlaceholder)
                    .into(holder.artworkView);
        } else {
            holder.artworkView.setVisibility(View.GONE);
        }

        DragStateFlags state = holder.getDragStateFlags();
        if (state.isChanged()) {
            // A changed drag state picks the drag background while dragging, the active background
            // while active, and otherwise the row background. The background is set on every bind
            // because holders are reused.
            int resId = state.isDragging() ? DrawableIds.dragBackground : state.isActive() ? DrawableIds.activeBackground : DrawableIds.rowBackground;
            holder.rootView.setBackgroundResource(resId);
        } else {
            holder.rootView.setBackgroundResource(DrawableIds.rowBackground);
        }
    }

    /**
     * Serves as canStartDrag. In left-to-right layout, the touch must start right of the touch
     * view's left edge in global coordinates, so with that edge at 900, x = 950 is allowed and x =
     * 400 is refused. Right-to-left layout compares x against the right edge instead.
     */
    public boolean isSwipeAllowed(PlaylistViewHolder holder, int position, int startSlideX, int startSlideY) {
        Rect moreViewRect = new Rect();
        holder.touchView.getGlobalVisibleRect(moreViewRect);
        boolean isRTL = UiUtils.isRtl(context);
        if (isRTL) {
            return startSlideX < moreViewRect.right;
        } else {
            return startSlideX > moreViewRect.left;
        }
    }

    /**
     * Always returns null, so getDragRange gives null for every row.
     */
    public DragState createActionItem(PlaylistViewHolder holder, int position) {
        return null;
    }

    static class PlaylistViewHolder extends ItemViewHolder {
        public TextView titleView;

        public TextView subtitleView;

        public ImageView artworkView;

        public View rootView;

        public View touchView;

        public ImageView menuView;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
            subtitleView = itemView.findViewById(ViewIds.subtitle);
            artworkView = itemView.findViewById(ViewIds.artwork);
            touchView = itemView.findViewById(ViewIds.touchArea);
            rootView = itemView.findViewById(ViewIds.root);
            menuView = itemView.findViewById(ViewIds.more);
        }
    }
}
