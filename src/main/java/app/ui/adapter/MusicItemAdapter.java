/*
 * Shows the play queue as a list. One marker row, whose track field equals the queueMarkerTrack
 * string, separates the items before it from the items after it, and it is drawn as a shuffle
 * switch instead of a track. Track rows play on tap and open a menu on long press, and the
 * ItemTouchCallback and SwipeCallback hooks let rows be dragged and swiped. Each drag move writes
 * the new order back to PlayQueueManager, and a swipe with action state 2 or 4 removes the track
 * from the queue. The marker row and the item the player is playing get swipe flags of 0 and no
 * swipe action. Most state changes redraw the whole list with notifyDataSetChanged.
 */
package app.ui.adapter;

import app.dialog2.MusicItemMenuDialog;
import app.dialog2.MusicItemMenuDialog2;
import app.flow.PrimaryStep;
import app.flow.SimpleStep;
import app.flow.StepBase;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drag.DragState;
import drag.DragStateFlags;
import drag.ItemTouchCallback;

import com.galvalia.music.base.ui.view.MusicCoverView;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.UiUtils;

import holder.SwipeableItemViewHolder;

import swipe.SwipeCallback;
import swipe.SwipeStateFlags;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

public class MusicItemAdapter extends RecyclerView.Adapter implements ItemTouchCallback, SwipeCallback {
    private Context context;
    private List<MusicItemInfo> tracks;
    /**
     * When true, titles may wrap to two lines, and the flag is also passed to the cover view on
     * each bind.
     */
    private boolean multiLine;
    /**
     * Chooses how a tapped track starts: true sends it straight to MediaPlayer in the current
     * mode, false goes through MusicPlayHelper.playSingle.
     */
    private boolean playDirectly;

    public MusicItemAdapter(Context context, List<MusicItemInfo> tracks) {
        this.context = context;
        this.tracks = tracks;
        setHasStableIds(true);
    }

    public void setPlayDirectly(boolean playDirectly) {
        this.playDirectly = playDirectly;
    }

    /**
     * Music items show only the artist. Other items show the duration, joined with the artist
     * through pairFormat when the artist is valid. For example, with artist "X" and duration
     * "3:20" this gives getString(pairFormat, "X", "3:20"), and with no valid artist it gives just
     * "3:20".
     */
    private String getSubtitle(MusicItemInfo mii) {
        if (mii.isMusic()) {
            return mii.getArtist();
        }

        String duration = mii.getDuration();
        if (mii.hasValidArtist()) {
            return context.getString(StringIds.pairFormat, mii.getArtist(), duration);
        } else {
            return duration;
        }
    }

    /**
     * Finds the marker row by comparing the item's track text with a localized string, not by
     * identity, so any item whose track equals that string is treated as the marker.
     */
    private boolean isCurrentTrack(MusicItemInfo track) {
        return context.getString(StringIds.queueMarkerTrack).equals(track.track);
    }

    /**
     * Ignores both arguments and redraws every row.
     */
    public void refreshTrack(MusicItemViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onSwipeStarted(RecyclerView.ViewHolder holder, int position) {
        MusicItemViewHolder vh = (MusicItemViewHolder) holder;
        refreshTrack(vh, position);
    }

    @Override
    public StepBase onSwipeItem(RecyclerView.ViewHolder holder, int position, int actionstate) {
        MusicItemViewHolder vh = (MusicItemViewHolder) holder;
        return createSwipeAction(vh, position, actionstate);
    }

    @Override
    public void onDragFinished(int fromPosition, int toPosition, boolean isPressed) {
        notifyDataSetChanged();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // Index of the marker row, or -1 when there is none. With tracks [A, B, M, C, D], where M
        // is the marker, it is 2.
        int currentIndex = indexOfPlayingTrack();
        int startPlayingIndex = fromPosition, endPlayingIndex = toPosition;
        // Refuses a move from above the marker to the marker's index or below it, and leaves the
        // list untouched. With the marker at 2, a move from 0 to 3 is dropped, while a move from 3
        // to 1 goes ahead.
        if (startPlayingIndex < currentIndex && endPlayingIndex >= currentIndex) {
            return;
        }

        MusicItemInfo track = this.tracks.remove(fromPosition);
        this.tracks.add(toPosition, track);
        currentIndex = indexOfPlayingTrack();
        // With no marker, a copy of the whole reordered list becomes the queue.
        if (currentIndex == -1) {
            PlayQueueManager.getInstance().setQueue(new ArrayList<>(tracks));
            return;
        }

        // items before the marker row and items after it are passed separately
        List<MusicItemInfo> history = tracks.subList(0, currentIndex);
        List<MusicItemInfo> queue = new ArrayList<>();
        // When the marker is the last row, the upcoming part stays empty. That part is copied into
        // a new ArrayList, while history is a subList view backed by tracks. For example, [A, B,
        // M, D, C] gives history [A, B] and queue [D, C].
        if (currentIndex != tracks.size() - 1) {
            queue.addAll(tracks.subList(currentIndex + 1, tracks.size()));
        }
        PlayQueueManager.getInstance().updateQueue(history, queue);
    }

    @Override
    public void onDragStarted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public boolean canDrop(int position, int index) {
        return true;
    }

    @Override
    public DragState getDragRange(RecyclerView.ViewHolder holder, int index) {
        MusicItemViewHolder vh = (MusicItemViewHolder) holder;
        return createEmptyAction(vh, index);
    }

    @Override
    public int getSwipeReactionType(RecyclerView.ViewHolder holder, int position, int startSlideX, int startSlideY) {
        MusicItemViewHolder vh = (MusicItemViewHolder) holder;
        return getSwipeFlags(vh, position, startSlideX, startSlideY);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the marker row and type 0 a track row. onCreateViewHolder and
        // onBindViewHolder branch on these same two values.
        return isCurrentTrack(tracks.get(position)) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return tracks == null || tracks.size() == 0 ? 0 : tracks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            MusicItemViewHolder vh = (MusicItemViewHolder) holder;
            bindTrack(vh, position);
        } else {
            SwitchViewHolder vh = (SwitchViewHolder) holder;
            // In MODE_ONCE, the switch shows unchecked even if shuffle is on.
            boolean isRetry = PlayQueueManager.getInstance().getRepeatMode() == PlayQueueManager.MODE_ONCE;
            // The listener is removed before setChecked, so setting the bound state does not call
            // onShuffleChanged and write shuffle back to PlayQueueManager.
            vh.switchView.setOnCheckedChangeListener(null);
            vh.switchView.setChecked(PlayQueueManager.getInstance().isShuffle() && !isRetry);
            vh.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onShuffleChanged(buttonView, isChecked);
            });
        }
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int actionState) {
        applyRowBackground((MusicItemViewHolder) holder, position, actionState);
    }

    @Override
    public boolean canStartDrag(RecyclerView.ViewHolder holder, int position, int startSlideX, int startSlideY) {
        MusicItemViewHolder vh = (MusicItemViewHolder) holder;
        return isSwipeAllowed(vh, position, startSlideX, startSlideY);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) {
            return new SwitchViewHolder(inflater.inflate(LayoutIds.queueSwitchItem, parent, false));
        } else {
            return new MusicItemViewHolder(inflater.inflate(LayoutIds.musicItem, parent, false));
        }
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    public void setTracks(List<MusicItemInfo> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    private static void onShuffleChanged(CompoundButton buttonView, boolean isChecked) {
        PlayQueueManager.getInstance().setShuffle(isChecked);
    }

    private boolean isPlayerActive() {
        return MediaPlayer.getInstance().isActive();
    }

    private void playTrack(MusicItemInfo track, View view) {
        // Tapping the item the player already holds does nothing, so that item is not started
        // again.
        if (track.equals(MediaPlayer.getInstance().getCurrentItem())) {
            return;
        }

        if (playDirectly) {
            MediaPlayer.getInstance().playWithCurrentMode(track);
            return;
        } else {
            MusicPlayHelper.playSingle(context, track);
        }

    }

    private boolean showTrackMenu(MusicItemInfo track, View v) {
        // The menu class depends on whether the player is active. The method always returns true,
        // and the long-click lambda also returns true, so the press is consumed.
        if (isPlayerActive()) {
            MusicItemMenuDialog2 dialog = new MusicItemMenuDialog2(context, track);
            dialog.show();
        } else {
            MusicItemMenuDialog dialog = new MusicItemMenuDialog(context, track);
            dialog.show();
        }
        return true;
    }

    private void bindTrack(MusicItemViewHolder vh, int position) {
        MusicItemInfo info = tracks.get(position);
        vh.titleView.setText(info.getTrack());
        vh.titleView.setMaxLines(multiLine ? 2 : 1);
        vh.subtitleView.setText(getSubtitle(info));
        vh.rootView.setOnClickListener(v -> {
            playTrack(info, v);
        });
        vh.rootView.setOnLongClickListener(v -> {
            showTrackMenu(info, v);
            return true;
        });

        // matched is true when this row is the queue's current item. It selects the check view,
        // and the cover shows a playing state only when the player is also playing.
        boolean matched = PlayQueueManager.getInstance().isCurrent(info);
        vh.checkView.setSelected(matched);
        vh.coverView.updateStatus(info, matched && MediaPlayer.getInstance().isPlaying(), multiLine);

        DragStateFlags dragState = vh.getDragStateFlags();
        SwipeStateFlags swipeState = vh.getSwipeStateFlags();
        // Background priority is dragging, then drag active, then swiping, then swipe active, then
        // the default. The current item always gets the default background, even while it is
        // dragged or swiped.
        if (!matched && (dragState.isChanged() || swipeState.isChanged())) {
            int resId = DrawableIds.rowBackground;
            if (dragState.isDragging()) {
                resId = DrawableIds.dragBackground;
            } else if (dragState.isActive()) {
                resId = DrawableIds.activeBackground;
            } else if (swipeState.isSwiping()) {
                resId = DrawableIds.swipeBackground;
            } else if (swipeState.isActive()) {
                resId = DrawableIds.activeBackground;
            }
            vh.rootView.setBackgroundResource(resId);
        } else {
            vh.rootView.setBackgroundResource(DrawableIds.rowBackground);
        }

        // Reset on every bind because holders are reused for other rows.
        vh.setSwipeAmount(0);
        vh.badgeView.setVisibility(View.GONE);
    }

    public int getSwipeFlags(MusicItemViewHolder vh, int position, int startSlideX, int startSlideY) {
        // Both the item the player is playing and the marker row return 0, and every other row
        // returns the fixed 8194 value.
        if (MediaPlayer.getInstance().isCurrentlyPlaying(tracks.get(position))) {
            return 0;
        }

        if (position == indexOfPlayingTrack()) {
            return 0;
        } else {
            return 8194;
        }
    }

    /**
     * A linear scan that returns the first marker row's index, or -1 when the list has no marker.
     */
    private int indexOfPlayingTrack() {
        for (int i = 0; i < tracks.size(); i++) {
            MusicItemInfo track = tracks.get(i);
            if (isCurrentTrack(track)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Serves as canStartDrag. The marker row never starts one. Other rows start only when the
     * touch begins past the touch area's leading edge in global coordinates. In left-to-right
     * layout, with the area's left edge at 900, x = 950 is allowed and x = 400 is refused.
     * Right-to-left layout tests x against the right edge instead.
     */
    public boolean isSwipeAllowed(MusicItemViewHolder vh, int position, int startSlideX, int startSlideY) {
        MusicItemInfo track = tracks.get(position);
        if (isCurrentTrack(track)) {
            return false;
        }

        Rect moreViewRect = new Rect();
        vh.menuView.getGlobalVisibleRect(moreViewRect);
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
    public DragState createEmptyAction(MusicItemViewHolder holder, int position) {
        return null;
    }

    public StepBase createSwipeAction(MusicItemViewHolder holder, int position, int actionState) {
        // -1 is the value RecyclerView uses for NO_POSITION, so there is no row to read.
        if (-1 == position) {
            return null;
        }

        if (MediaPlayer.getInstance().isCurrentlyPlaying(tracks.get(position))) {
            return null;
        }

        if (position == indexOfPlayingTrack()) {
            return null;
        }

        // Action states other than 4 and 2 only redraw, through RefreshAction. States 4 and 2
        // build a PlayItemAction that removes the track.
        if (actionState != 4 && actionState != 2) {
            return new RefreshAction();
        }
        return new PlayItemAction(position);
    }

    /**
     * Removes the track from PlayQueueManager. This method itself leaves tracks unchanged. The
     * toast uses Framework's context, not the adapter's.
     */
    public void queueTrack(int position) {
        MusicItemInfo track = tracks.get(position);
        PlayQueueManager.getInstance().removeItem(track);
        ToastUtils.makeText(Framework.getContext(), StringIds.queueUpdated).show();
    }

    /**
     * Uses the left or right swipe background only while the swipe state is active and the action
     * state is 1 or 3. Every other case gets the active background.
     */
    public void applyRowBackground(MusicItemViewHolder holder, int position, int actionState) {
        if (holder.getSwipeStateFlags().isActive() && actionState == 1) {
            holder.itemView.setBackgroundResource(DrawableIds.swipeLeftBackground);
        } else if (holder.getSwipeStateFlags().isActive() && actionState == 3) {
            holder.itemView.setBackgroundResource(DrawableIds.swipeRightBackground);
        } else {
            holder.itemView.setBackgroundResource(DrawableIds.activeBackground);
        }
    }

    /**
     * Redraws all rows in its prepare step.
     */
    private class RefreshAction extends SimpleStep {
        @Override
        protected void onPrepare() {
            notifyDataSetChanged();
        }
    }

    /**
     * The position is captured when the swipe action is built, and onExecute removes whatever
     * track sits at that index at execution time.
     */
    private class PlayItemAction extends PrimaryStep {
        private int position;

        public PlayItemAction(int position) {
            this.position = position;
        }

        @Override
        protected void onExecute() {
            queueTrack(position);
        }
    }

    /**
     * Holder for the marker row, which holds only the shuffle switch.
     */
    static class SwitchViewHolder extends RecyclerView.ViewHolder {
        public Switch switchView;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            switchView = itemView.findViewById(ViewIds.shuffleSwitch);
        }
    }

    static class MusicItemViewHolder extends SwipeableItemViewHolder {
        @Override
        public View getSwipeableView() {
            return rootView;
        }

        public TextView titleView;

        public TextView subtitleView;

        public MusicCoverView coverView;

        public View rootView;

        public View menuView;

        public View checkView;

        public ImageView badgeView;

        public MusicItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
            subtitleView = itemView.findViewById(ViewIds.subtitle);
            coverView = itemView.findViewById(ViewIds.cover);
            rootView = itemView.findViewById(ViewIds.root);
            checkView = itemView.findViewById(ViewIds.check);
            // menuView is bound to the touchArea id, and it is the view whose rectangle
            // isSwipeAllowed measures.
            menuView = itemView.findViewById(ViewIds.touchArea);
            badgeView = itemView.findViewById(ViewIds.badge);
        }
    }
}
