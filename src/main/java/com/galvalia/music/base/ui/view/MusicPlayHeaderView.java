/*
 * Shows the play queue as a swipeable pager of cover pages that stays in step with the player,
 * takes the dominant color of the current cover for a listener, and can show a one-time breathing
 * hint for editing local songs. The constructor inflates the layout and fills the pager 50 ms
 * later; after that, swiping a page plays that item. Player callbacks reload the cover through
 * ThumbnailLoader, whose result goes to onImageResourceReady for the color, artwork caching and
 * the hint. While the view is attached, a local broadcast receiver rebuilds the pager whenever the
 * queue's items change. mAdapter and mPreviousPosition are shared by all these paths.
 */
package com.galvalia.music.base.ui.view;

import app.ui.adapter.PlayCoverPagerAdapter;

import app.dialog2.MusicItemActionDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.galvalia.music.base.ui.view.cover.AbsPlayCoverView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.ArtworkCacheUtil;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.BreatheView;

import java.util.ArrayList;
import java.util.List;

import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import toast.ToastUtils;

public class MusicPlayHeaderView extends AbsPlayView {

    public static float RATIO = 0.8f;
    /**
     * Stays black until the first cover is processed; getMainColor returns whatever the latest
     * cover produced.
     */
    private int mMainColor = getResources().getColor(android.R.color.black);
    private PlayCoverPagerAdapter mAdapter;
    private ViewPager2 viewPager;
    /**
     * Page selected last time, or -1 before any selection; used to find the page being left.
     */
    private int mPreviousPosition = -1;
    private OnMainColorChangedListener mOnMainColorChangedListener;
    private QueueChangedReceiver mQueueChangedReceiver;
    /**
     * Kept so that each rebuild can unregister the previous callback, otherwise every rebuild
     * would add another listener.
     */
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private BreatheView breatheView;

    public MusicPlayHeaderView(Context context) {
        this(context, null);
    }

    public MusicPlayHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.music_play_header_view, this);
        bindView(this);

        // The pager has no adapter until this delayed rebuild runs.
        ThreadUtils.postDelayed(this::updateCoverView, 50);

        // Raises the hint above the pager's pages in drawing order.
        breatheView.setZ(101);
    }

    private void bindView(View rootView) {
        breatheView = rootView.findViewById(ViewIds.breathe_view);
        viewPager = rootView.findViewById(ViewIds.view_pager);
    }

    /**
     * Prefers the queue manager's index, then searches items for the player's current item with
     * equals, then gives -1. An empty or null list gives -1 even when the manager has an index,
     * and the manager's index is returned without being compared to items.size().
     */
    private int getCurrentPosition(List<MusicItemInfo> items) {
        if (CollectionUtils.isEmpty(items)) {
            return -1;
        }

        int playingPosition = PlayQueueManager.getInstance().getCurrentIndex();
        if (playingPosition != -1) {
            return playingPosition;
        }

        MusicItemInfo playInfo = MediaPlayer.getInstance().getCurrentItem();
        if (playInfo == null) {
            return -1;
        }

        for (int i = 0; i < items.size(); i++) {
            if (playInfo.equals(items.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * While nothing plays or the current item is not from an outer app, the queue is the manager's
     * play list followed by its mix list when the current queue supports mixing. For an outer-app
     * item the pager shows only that one item.
     */
    private List<MusicItemInfo> getQueue() {
        MusicItemInfo playInfo = MediaPlayer.getInstance().getCurrentItem();
        if (playInfo == null || !playInfo.fromOuterApp) {
            List<MusicItemInfo> queue = new ArrayList<>();
            queue.addAll(PlayQueueManager.getInstance().getPlayList(1));
            PlayQueue queueProxy = PlayQueueManager.getInstance().getCurrentQueue();
            if (queueProxy != null && queueProxy.supportMixMusic()) {
                queue.addAll(PlayQueueManager.getInstance().getMixMusicList());
            }
            return queue;
        } else {
            List<MusicItemInfo> result = new ArrayList<>();
            result.add(MediaPlayer.getInstance().getCurrentItem());
            return result;
        }
    }

    /**
     * loaded is false for placeholders, so only real artwork is cached, and only when none is
     * cached yet for that track and artist; saving runs on TaskExecutor off the calling thread. If
     * the listener is unset the call throws, and the catch logs it, so nothing is cached and no
     * hint is shown.
     */
    private void onImageResourceReady(MusicItemInfo item, Bitmap bitmap, boolean loaded) {
        try {
            mMainColor = PaletteUtils.getBitmapDominantColor(bitmap);
            mOnMainColorChangedListener.onColorChanged(mMainColor, bitmap);

            if (loaded && !ArtworkCacheUtil.hasArtwork(item.getTrack(), item.getArtist())) {
                TaskExecutor.execute(() -> ArtworkCacheUtil.saveArtwork(item.getTrack(), item.getArtist(), bitmap));
            }

            // guide view
            checkAndShowGuideView();
        } catch (Exception e) {
            SLogger.e("onImageResourceReady error", e);
        }
    }

    /**
     * Runs on a page click. It needs canShowGuide, does nothing for third-party content, and shows
     * a toast when nothing is playing. The dialog's listener rebuilds the pager so an edited cover
     * appears.
     */
    private void showChangeCoverDlg() {
        if (!canShowGuide()) {
            return;
        }

        MusicItemInfo info = MediaPlayer.getInstance().getCurrentItem();
        if (info == null) {
            ToastUtils.makeText(Framework.getContext(), StringIds.no_music_playing).show();
            return;
        }

        if (info.isThirdContent()) {
            return;
        }

        try {
            MusicItemActionDialog dlg = new MusicItemActionDialog(getContext(), info);
            dlg.setListener(this::updateCoverView);
            dlg.show();
        } catch (Exception e) {
            // no crash for UI
        }

        // The hint is marked as seen and hidden even if the dialog failed to show.
        SharePreferenceManager.markGuide("key_show_edit_song_guide", false);
        if (breatheView != null && breatheView.isShown()) {
            breatheView.onStop();
            breatheView.setVisibility(GONE);
        }
    }

    /**
     * ViewPager2 keeps its pages in an internal RecyclerView, its first child. The page that was
     * left has onDismiss called on its cover view; selecting the same page again skips this.
     * mPreviousPosition is updated in every case.
     */
    private void stopOutPageAnimation(int currentItem) {
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);

        if (mPreviousPosition != -1 && mPreviousPosition != currentItem) {
            ViewGroup prevViewHolder = (ViewGroup) recyclerView.getLayoutManager().findViewByPosition(mPreviousPosition);
            if (prevViewHolder != null) {
                View childView = prevViewHolder.getChildAt(0);
                if (childView instanceof AbsPlayCoverView) {
                    ((AbsPlayCoverView) childView).onDismiss();
                }
            }
        }

        mPreviousPosition = currentItem;
    }

    private void updateCover(MusicItemInfo info) {
        // An item with no valid poster and no ytVideoId skips the loader and uses a placeholder. A
        // null info skips this shortcut and goes to the loader.
        if (info != null && !info.hasValidPoster() && TextUtils.isEmpty(info.ytVideoId)) {
            onImageResourceReady(info, MusicUtils.createPlaceholderBitmap(), false);
            return;
        }

        // Covers are requested at the header height.
        int headerHeight = MusicUtils.getHeaderHeight(getContext());
        ThumbnailLoader.loadCoverWithCallbackSize(getContext(), info, null, new ThumbnailLoader.ImageLoadCallback() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
                // Drawables that are not BitmapDrawable are ignored, so the color does not change.
                if (drawable instanceof BitmapDrawable && mOnMainColorChangedListener != null) {
                    onImageResourceReady(info, ((BitmapDrawable) drawable).getBitmap(), true);
                }
            }

            @Override
            public void onLoadFailed(String url) {
                if (mOnMainColorChangedListener != null) {
                    onImageResourceReady(info, MusicUtils.createPlaceholderBitmap(), false);
                }
            }
        }, headerHeight);
    }

    /**
     * Makes a new adapter from getQueue on every call and jumps to the current position without
     * animation.
     */
    private void updateCoverView() {
        mAdapter = new PlayCoverPagerAdapter(getContext(), getQueue(), viewPager);
        mAdapter.setPageClickListener(position -> showChangeCoverDlg());
        viewPager.setAdapter(mAdapter);
        if (mAdapter.getItemCount() > 0) {
            int position = getCurrentPosition(mAdapter.getItemsCopy());
            viewPager.setCurrentItem(position, false);
            SLogger.d("update play cover, position: " + position);
        }
        if (mPageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                try {
                    stopOutPageAnimation(position);
                } catch (Exception e) {
                    // no crash
                }

                // A swipe plays the selected item only when something is playing, the item differs
                // from it, and switching is not locked. Programmatic moves to the current item
                // also reach here, and the equals check stops them from restarting playback.
                MusicItemInfo playInfo = mAdapter.getItem(position);
                if (MediaPlayer.getInstance().getCurrentItem() != null && !playInfo.equals(MediaPlayer.getInstance().getCurrentItem()) &&
                        !MediaPlayer.getInstance().isSwitchLocked()) {
                    MediaPlayer.getInstance().playWithCurrentMode(playInfo);
                }
            }
        };
        viewPager.registerOnPageChangeCallback(mPageChangeCallback);
    }

    protected boolean canShowGuide() {
        return true;
    }

    /**
     * The hint shows only while the preference flag is still true and the current item is a local
     * file that is not third-party content. It pulses every 2000 ms with a 5 px core and a 60 dp
     * transparent-core diffusion.
     */
    protected void checkAndShowGuideView() {
        if (!canShowGuide()) {
            return;
        }

        if (!SharePreferenceManager.showGuide("key_show_edit_song_guide", true)) {
            return;
        }

        MusicItemInfo playInfo = MediaPlayer.getInstance().getCurrentItem();
        if (playInfo == null || !playInfo.isLocalFile() || playInfo.isThirdContent()) {
            return;
        }

        breatheView.setVisibility(VISIBLE);
        breatheView.setInterval(2000)
                .setCoreRadius(5)
                .setDiffusMaxWidth(DensityUtils.dp2px(getContext(), 60))
                .setDiffusColor(getResources().getColor(ColorRes.breathe_diffus_color))
                .setCoreColor(Color.TRANSPARENT)
                .onStart();
    }

    /**
     * Pausing shrinks the pager to 90 %, onPlay restores it to 100 %, and onStop reuses this.
     */
    @Override
    public void onPause(MusicItemInfo info) {
        viewPager.animate().scaleX(0.9f).scaleY(0.9f).start();
    }

    public void onPause() {
    }

    @Override
    public void onMusicInfoChanged(MusicItemInfo info) {
        // The adapter's copy of the item is refreshed before the cover is reloaded.
        if (mAdapter != null) {
            mAdapter.updateItem(info);
        }

        updateCover(info);
    }

    @Override
    public void onParseStart(MusicItemInfo info) {
        super.onParseStart(info);
        // Follows the manager's index with a smooth scroll. If it differs from the player's item,
        // onPageSelected may start playback.
        int position = PlayQueueManager.getInstance().getCurrentIndex();
        if (position != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(position);
        }

        updateCover(info);
    }

    @Override
    public void onPlay(MusicItemInfo info) {
        viewPager.animate().scaleX(1.0f).scaleY(1.0f).start();
    }

    public void onResume() {
    }

    @Override
    public void onVideoStatusConfirmed() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so queue updates arrive only while the
        // view is on screen.
        mQueueChangedReceiver = new QueueChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torlabex.action.music.queue.changed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mQueueChangedReceiver, filter);
    }

    @Override
    public void onCoverChanged(MusicItemInfo info) {
        if (mAdapter != null) {
            mAdapter.updateItem(info);
        }
        updateCover(info);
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
    public void onStop(MusicItemInfo info) {
        onPause(info);
    }

    public int getMainColor() {
        return mMainColor;
    }

    private class QueueChangedReceiver extends BroadcastReceiver {
        /**
         * Concatenates identifiers without separators; a null or empty list gives an empty string.
         */
        private String joinIdentifiers(List<MusicItemInfo> items) {
            StringBuffer buffer = new StringBuffer();
            if (!CollectionUtils.isEmpty(items)) {
                for (MusicItemInfo item : items) {
                    buffer.append(item.getIdentify());
                }
            }
            return buffer.toString();
        }

        /**
         * The size check comes first. Lists of equal size still differ when the order changes, for
         * example A,B against B,A.
         */
        private boolean isQueueDifferent(List<MusicItemInfo> items1, List<MusicItemInfo> items2) {
            if (items1.size() != items2.size()) {
                return true;
            }

            return !joinIdentifiers(items1).equals(joinIdentifiers(items2));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no adapter yet, every broadcast forces a rebuild.
            if (mAdapter != null) {
                if (!isQueueDifferent(mAdapter.getItemsCopy(), getQueue())) {
                    SLogger.d("receive playlist queue changed action, but data not changed");
                    return;
                }
            }
            updateCoverView();
        }
    }

    /**
     * The listener must be set before covers finish loading; until then loaded drawables and load
     * failures are dropped.
     */
    public void setOnMainColorChangedListener(OnMainColorChangedListener listener) {
        mOnMainColorChangedListener = listener;
    }

    public interface OnMainColorChangedListener {
        void onColorChanged(int color, Bitmap bitmap);
    }
}
