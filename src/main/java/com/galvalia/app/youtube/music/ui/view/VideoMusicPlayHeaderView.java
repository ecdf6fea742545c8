/*
 * Shows the play queue's covers in a swipeable pager and reports the dominant color of the current
 * cover to a listener. updateCoverView builds the pager from the queue. It runs at construction
 * and again whenever a local queue-changed broadcast brings a queue that differs from the
 * adapter's items. The receiver is registered only while the view is attached to a window. Player
 * callbacks (parse start, info change, cover change) keep the pager position and the color in
 * step, and swiping to another page asks the player to play that item unless it is in video mode.
 * Play and pause scale the pager between full and 90% size.
 */
package com.galvalia.app.youtube.music.ui.view;

import app.ui.adapter.CoverAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import res.LayoutIds;
import res.ResourceIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.ArtworkCacheUtil;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoMusicPlayHeaderView extends AbsPlayView {

    private ViewPager2 viewPager;
    private QueueChangedReceiver mQueueChangedReceiver;

    public interface OnMainColorChangedListener {
        public void onMainColorChanged(int color, Bitmap bitmap);
    }

    private OnMainColorChangedListener mOnMainColorChangedListener;
    /**
     * Last dominant cover color, starting at black; onImageResourceReady overwrites it.
     */
    private int mMainColor = getResources().getColor(android.R.color.black);

    public VideoMusicPlayHeaderView(Context context) {
        this(context, null);
    }

    public VideoMusicPlayHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.video_music_play_header, this);
        bindView(this);
        updateCoverView();
        // Runs after the constructor returns, so a listener set right after construction is in
        // place when the cover loads; nothing is loaded if the player is not playing.
        ThreadUtils.postDelayed(() -> {
            if (MediaPlayer.getInstance().isPlaying()) {
                updateCover(MediaPlayer.getInstance().getCurrentItem());
            }
        }, 50);
    }

    @Override
    public void onMusicInfoChanged(MusicItemInfo musicItemInfo) {
        // Refreshes the item's page first, then recomputes the color from its cover.
        if (mAdapter != null) {
            mAdapter.updateItem(musicItemInfo);
        }
        updateCover(musicItemInfo);
    }

    private void bindView(View itemView) {
        viewPager = itemView.findViewById(ResourceIds.view_pager);
    }

    private class QueueChangedReceiver extends BroadcastReceiver {

        /**
         * Concatenates every item's identity in list order; a null or empty list yields an empty
         * string.
         */
        private String joinIdentities(List<MusicItemInfo> data) {
            StringBuffer identities = new StringBuffer();
            if (!CollectionUtils.isEmpty(data)) {
                for (MusicItemInfo item : data) {
                    identities.append(item.getIdentify());
                }
            }
            return identities.toString();
        }

        /**
         * Size is compared first as a cheap test; with equal sizes the order-sensitive identity
         * strings decide, e.g. identities a,b against b,a give "ab" versus "ba" and count as
         * changed.
         */
        private boolean isQueueDifferent(List<MusicItemInfo> old, List<MusicItemInfo> newData) {
            if (old.size() != newData.size()) {
                return true;
            }
            String oldID = joinIdentities(old);
            String newID = joinIdentities(newData);
            return !oldID.equals(newID);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the rebuild when the adapter already holds the same queue, which keeps the
            // current page and callback; with no adapter it always rebuilds.
            if (mAdapter != null && !isQueueDifferent(mAdapter.getItems(), getQueue())) {
                SLogger.d("receive playlist queue changed action, but data not changed");
                return;
            }
            updateCoverView();
        }
    }

    private CoverAdapter mAdapter;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;

    /**
     * Returns a new list on each call: a one-item list when the current item came from another
     * app, otherwise a copy of what getPlayList(2) returns.
     */
    private List<MusicItemInfo> getQueue() {
        MusicItemInfo current = MediaPlayer.getInstance().getCurrentItem();
        if (current != null && current.fromOuterApp) {
            List<MusicItemInfo> tracks = new ArrayList<>();
            tracks.add(MediaPlayer.getInstance().getCurrentItem());
            return tracks;
        }
        List<MusicItemInfo> tracks = new ArrayList<>();
        tracks.addAll(PlayQueueManager.getInstance().getPlayList(2));
        return tracks;
    }

    @Override
    public void onParseStart(MusicItemInfo item) {
        super.onParseStart(item);
        // Moves the pager to the queue's current index only when it differs, so a page that is
        // already correct is not re-selected.
        int position = PlayQueueManager.getInstance().getCurrentIndex();
        if (position != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(position);
        }
        updateCover(item);
    }

    public void onResume() {

    }

    public void onPause() {

    }

    private void onImageResourceReady(MusicItemInfo item, Bitmap bitmap, boolean newLoad) {
        try {
            // If the palette step throws, mMainColor keeps its previous value; any exception here,
            // including one from the listener call, is caught and logged rather than propagated to
            // the loader callback.
            int color = PaletteUtils.getBitmapDominantColor(bitmap);
            mMainColor = color;
            mOnMainColorChangedListener.onMainColorChanged(color, bitmap);
            // Only freshly loaded bitmaps are cached, only when no artwork exists yet for this
            // track and artist, and the write runs as a background task; placeholders arrive with
            // newLoad false and are never saved.
            if (newLoad && !ArtworkCacheUtil.hasArtwork(item.getTrack(), item.getArtist())) {
                TaskExecutor.execute(() -> {
                    ArtworkCacheUtil.saveArtwork(item.getTrack(), item.getArtist(), bitmap);
                });
            }
        } catch (Exception e) {
            SLogger.e("onImageResourceReady error", e);
        }
    }

    private void updateCover(MusicItemInfo item) {
        // A thumbnail load is attempted when the item is null, has a valid poster, or has a video
        // id; an item with neither goes straight to the placeholder bitmap.
        if (item == null || (item.hasValidPoster() || !TextUtils.isEmpty(item.ytVideoId))) {
            int width = ThreadUtils.getCoverSize(getContext());
            ThumbnailLoader.loadCoverWithCallbackSize(getContext(), item, null, new ThumbnailLoader.ImageLoadCallback() {
                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    // Drawables that are not bitmaps are ignored, leaving the color unchanged.
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (mOnMainColorChangedListener != null) {
                            onImageResourceReady(item, bitmap, true);
                        }
                    }
                }

                @Override
                public void onLoadFailed(String err) {
                    if (mOnMainColorChangedListener != null) {
                        // A failed load still produces a color, from the placeholder, but is not
                        // cached.
                        onImageResourceReady(item, MusicUtils.createPlaceholderBitmap(), false);
                    }
                }
            }, width);
        } else {
            onImageResourceReady(item, MusicUtils.createPlaceholderBitmap(), false);
        }
    }

    private void updateCoverView() {
        // update cover list
        mAdapter = new CoverAdapter(getContext(), getQueue());
        // Replaces the adapter on every call; the current index is applied without animation, and
        // only when the queue is non-empty.
        viewPager.setAdapter(mAdapter);
        if (mAdapter.getItemCount() > 0) {
            int position = PlayQueueManager.getInstance().getCurrentIndex();
            viewPager.setCurrentItem(position, false);
            SLogger.d("update play cover, position: " + position);
        }
        // Removes the previous callback before adding a new one, so each rebuild leaves a single
        // page listener on the pager.
        if (mPageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // A page change plays the selected item only when the player has a current item,
                // the selected item differs from it, and the player is not in video mode.
                MusicItemInfo item = mAdapter.getItem(position);
                if (MediaPlayer.getInstance().getCurrentItem() != null) {
                    if (!item.equals(MediaPlayer.getInstance().getCurrentItem())) {
                        if (!MediaPlayer.getInstance().isVideoMode()) {
                            MediaPlayer.getInstance().playWithCurrentMode(item);
                        }
                    }
                }
            }
        };
        viewPager.registerOnPageChangeCallback(mPageChangeCallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new receiver on each attach, released and cleared in onDetachedFromWindow; it listens
        // on the in-process broadcast channel for the queue-changed action.
        mQueueChangedReceiver = new QueueChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torlabex.action.music.queue.changed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mQueueChangedReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mQueueChangedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mQueueChangedReceiver);
            mQueueChangedReceiver = null;
        }
    }

    @Override
    public void onStop(MusicItemInfo musicItemInfo) {
        // Stop uses the paused look, so the pager shrinks to 90%.
        onPause(musicItemInfo);
    }

    @Override
    public void onPlay(MusicItemInfo musicItemInfo) {
        // Animates back to full size from the 0.9 pause scale.
        viewPager.animate().scaleX(1f).scaleY(1f).start();
    }

    @Override
    public void onPause(MusicItemInfo musicItemInfo) {
        viewPager.animate().scaleX(0.9f).scaleY(0.9f).start();
    }

    public void setOnMainColorChangedListener(OnMainColorChangedListener onMainColorChangedListener) {
        mOnMainColorChangedListener = onMainColorChangedListener;
    }

    @Override
    public void onCoverChanged(MusicItemInfo track) {
        if (mAdapter != null) {
            mAdapter.updateItem(track);
        }
        updateCover(track);
    }

    @Override
    public void onVideoStatusConfirmed() {

    }
}
