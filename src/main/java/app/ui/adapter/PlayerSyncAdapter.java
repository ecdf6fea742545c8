/*
 * Abstract base for adapters whose rows must redraw when playback or list sorting changes. While
 * attached, it registers a player listener with the MediaPlayer singleton and a ListSorter refresh
 * callback, and both call notifyDataSetChanged on the whole list. Play redraws at once, while
 * pause, stop, close and sort events redraw after a 500 ms delay posted through ThreadUtils.
 */
package app.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.ListSorter;
import com.dalmelia.lib.uitls.ThreadUtils;

import player.PlaybackListenerAdapter;
import player.PlaybackStateListener;

public abstract class PlayerSyncAdapter extends RecyclerView.Adapter {

    /**
     * Set on first attach and cleared on detach. A second attach while it is set skips both the
     * super call and registration.
     */
    private boolean attached = false;

    private PlaybackStateListener playerListener = new PlaybackListenerAdapter() {

        private void refreshOnPause() {
            notifyDataSetChanged();
        }

        private void refreshOnStop() {
            notifyDataSetChanged();
        }

        private void refreshOnClose() {
            notifyDataSetChanged();
        }

        @Override
        public void onPause(MusicItemInfo item) {
            ThreadUtils.postDelayed(this::refreshOnPause, 500);
        }

        @Override
        public void onPlay(MusicItemInfo item) {
            notifyDataSetChanged();
        }

        @Override
        public void onStop(MusicItemInfo item) {
            ThreadUtils.postDelayed(this::refreshOnStop, 500);
        }

        @Override
        public void onClose() {
            ThreadUtils.postDelayed(this::refreshOnClose, 500);
        }
    };

    private ListSorter.RefreshCallback refreshCallback = () -> scheduleRefresh();

    private void scheduleRefresh() {
        ThreadUtils.postDelayed(this::refresh, 500);
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // listeners are registered only once while attached
        if (attached) {
            return;
        }
        attached = true;

        super.onAttachedToRecyclerView(recyclerView);
        // The MediaPlayer singleton and ListSorter hold on to these listeners.
        // onDetachedFromRecyclerView must remove them, or refreshes keep reaching this adapter.
        MediaPlayer.getInstance().addPlayerListener(playerListener);
        ListSorter.addRefreshCallback(refreshCallback);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        MediaPlayer.getInstance().removePlayerListener(playerListener);
        ListSorter.removeRefreshCallback(refreshCallback);

        attached = false;
    }
}
