/*
 * A bottom-sheet panel for the current track: a top row with title, artist, thumbnail and
 * play/next buttons, above a tab pager of queue, middle and related or search fragments. Player
 * callbacks inherited from AbsPlayView feed updateStatus and the play button's selected state.
 * onMainColorChanged stores a colour and bitmap that the middle tab reads through a provider, and
 * it recolours the lyrics page. show and dismiss drive the parent's BottomSheetBehavior and post
 * PlaylistVisibleChangedEvent. EventBus events arrive only between attach and detach, and
 * subclasses returning true from isVideoPanel keep only the queue tab.
 */
package com.galvalia.app.youtube.music.ui.view;

import app.player.fragment.AbstractPlayerFragment;

import resources.ArrayIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.ResourceIds;
import resources.StringRes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.music.ui.QueueFragment;
import com.galvalia.app.youtube.music.ui.SearchResultFragment;
import com.galvalia.app.youtube.music.ui.YTMMiddleTabFragment;
import com.galvalia.app.youtube.music.ui.YTMRelateTabFragment;
import com.galvalia.app.youtube.music.ui.LyricsFragment;
import com.galvalia.music.base.event.ABPlayEvent;
import com.galvalia.music.base.event.PlaylistVisibleChangedEvent;
import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.galvalia.music.base.util.PaletteUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mpplay.tmdb.db.TmdbDBHelper;
import com.mpplay.tmdb.model.TmdbMediaItemInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import app.base.FragmentTabAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 音乐面板
public class YTMusicPanelView extends AbsPlayView {

    /**
     * Music thumbnail; videoSnapshotIV is the video one, and updateStatus makes exactly one of
     * them visible.
     */
    private ImageView snapshotIV;
    private TextView singerTV;
    private ImageView playIV;
    /**
     * Its background is replaced by a solid ColorDrawable on each onMainColorChanged.
     */
    protected ViewGroup rootView;
    private ViewGroup containerVG;
    /**
     * Last bitmap and colour from onMainColorChanged, read lazily by the middle tab's provider;
     * mBitmap is cleared on detach.
     */
    private Bitmap mBitmap;
    private int mMainColor;
    /**
     * Item most recently shown by updateStatus, compared by identity to drop stale TMDB results.
     */
    private MusicItemInfo mStatusItem;

    /**
     * mPlayIV and playIV are bound to the same view id, as are mPlayNextIV and playNextIV: the
     * m-fields carry the click listeners, the others the selected and enabled state.
     */
    private View mPlayIV;
    private View mPlayNextIV;
    private View mItemVG;
    private TextView trackNameTV;
    private ViewPager2 mViewPager;
    private FragmentTabAdapter mAdapter;
    private TabLayout mTabLayout;
    private ImageView videoSnapshotIV;
    private ImageView playNextIV;

    public YTMusicPanelView(Context context) {
        this(context, null);
    }

    private void updateStatus() {
        // Pulls the current item from MediaPlayer; the overload returns early when nothing is
        // loaded.
        updateStatus(MediaPlayer.getInstance().getCurrentItem());
    }

    public YTMusicPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this panel and bindView
        // can find them on this.
        LayoutInflater.from(context).inflate(LayoutIds.yt_music_panel_view, this, true);
        bindView(this);
        // Order matters: initViewPager needs the views from bindView, and updateStatus calls
        // mAdapter.getItemCount(), which would throw if mAdapter were still null.
        initViewPager();
        updateStatus();

        // 折叠时隐藏父布局，展开时显示
        post(() -> {
            // Posted because getParent() is still null inside the constructor; the behaviour can
            // only be looked up after the view is added.
            try {
                BottomSheetBehavior behavior = BottomSheetBehavior.from((View) getParent());
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {

                    }

                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        // Only collapsed and expanded change visibility; dragging, settling and
                        // hidden states leave the parent as it is.
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            ((View) getParent()).setVisibility(GONE);
                        }
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            ((View) getParent()).setVisibility(VISIBLE);
                        }
                    }
                });
            } catch (Exception e) {
                // 父布局不是BottomSheet时忽略
            }
        });
    }

    private void updateStatus(MusicItemInfo mediaItemInfo) {
        // A null item keeps whatever is already shown.
        if (mediaItemInfo == null || trackNameTV == null) {
            return;
        }
        // Recorded before the async lookup so its callback can tell whether a newer item has
        // replaced this one.
        mStatusItem = mediaItemInfo;

        // 播客时第二个tab使用不同的标题
        if (mAdapter.getItemCount() > 1) {
            mTabLayout.getTabAt(1).setText(mediaItemInfo.isPodcast ? StringRes.podcast_tab_title : StringRes.default_tab_title);
        }

        trackNameTV.setText(mediaItemInfo.getTrack());
        singerTV.setText(mediaItemInfo.getArtist());
        // Next is enabled only when the queue reports a following item.
        playNextIV.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        playIV.setSelected(MediaPlayer.getInstance().isPlaying());
        // Video panels load into videoSnapshotIV with the video placeholder, music panels into
        // snapshotIV with the music placeholder.
        ImageView img = isVideoPanel() ? videoSnapshotIV : snapshotIV;
        snapshotIV.setVisibility(isVideoPanel() ? GONE : VISIBLE);
        videoSnapshotIV.setVisibility(isVideoPanel() ? VISIBLE : GONE);
        int placeholderResId = isVideoPanel() ? DrawableIds.video_placeholder : DrawableIds.music_placeholder;
        ThumbnailLoader.loadThumbnailSized(getContext(), mediaItemInfo, img, placeholderResId, null);

        // 关联到TMDB剧集时，显示剧名和TV shows标签
        if (Framework.getConfig().supportTMDB()) {
            // The database lookup is handed to TaskExecutor; its UI update is posted back through
            // ThreadUtils.runOnUiThread.
            TaskExecutor.execute(() -> {
                TmdbMediaItemInfo tmdbMediaItemInfo = TmdbDBHelper.getReferenceTmdbMediaItem(getContext(), mediaItemInfo);
                if (tmdbMediaItemInfo == null || getContext() == null) {
                    return;
                }

                // Non-TV matches leave the plain track and artist text in place.
                if (tmdbMediaItemInfo.isTV()) {
                    ThreadUtils.runOnUiThread(() -> {
                        // Example: track A's lookup finishes after track B was shown, so
                        // mStatusItem is B and A's show name is discarded.
                        if (mediaItemInfo != mStatusItem) {
                            return;
                        }
                        trackNameTV.setText(tmdbMediaItemInfo.name);
                        singerTV.setText(StringRes.tv_shows_label);
                    });
                }
            }, true);
        }
    }

    private void bindView(View root) {
        containerVG = root.findViewById(ResourceIds.container);
        snapshotIV = root.findViewById(ResourceIds.snapshot);
        videoSnapshotIV = root.findViewById(ResourceIds.video_snapshot);

        trackNameTV = root.findViewById(ResourceIds.track_name);
        singerTV = root.findViewById(ResourceIds.singer);
        playIV = root.findViewById(ResourceIds.play);
        playNextIV = root.findViewById(ResourceIds.play_next);
        mViewPager = root.findViewById(ResourceIds.view_pager);
        mTabLayout = root.findViewById(ResourceIds.tab_layout);
        rootView = root.findViewById(ResourceIds.root_view);
        mPlayIV = root.findViewById(ResourceIds.play);
        mPlayNextIV = root.findViewById(ResourceIds.play_next);
        mItemVG = root.findViewById(ResourceIds.top_item);

        mPlayIV.setOnClickListener(v -> onPlayItemClicked());
        mPlayNextIV.setOnClickListener(v -> onNextItemClicked());
        mItemVG.setOnClickListener(v -> onTopItemClicked());
    }

    private List<Fragment> getAllFragments() {
        // Builds fresh fragment instances on each call: [Queue, Middle, Related or Search] for
        // music (3), [Queue] for video (1). getItemCount depends on this.
        List<Fragment> fragmentList = new ArrayList<>();
        QueueFragment queueFragment = new QueueFragment();
        fragmentList.add(queueFragment);

        // 如果不是video
        if (!isVideoPanel()) {
            YTMMiddleTabFragment middleTabFragment = new YTMMiddleTabFragment();
            fragmentList.add(middleTabFragment);
            // YTMRelateTabFragment when the YTM API parameters are available, otherwise
            // SearchResultFragment.
            Fragment relatedFragment = YTMApiParams.get().isAvailable() ? new YTMRelateTabFragment() : new SearchResultFragment();
            fragmentList.add(relatedFragment);
        }

        // One Bundle instance is shared as the arguments of every fragment in the list.
        Bundle args = new Bundle();
        args.putBoolean("isFromVideoQueue", isVideoPanel());
        for (Fragment f : fragmentList) {
            f.setArguments(args);
        }

        return fragmentList;
    }

    private LyricsFragment getLyricsFragment() {
        // Null in the video panel or while the middle page has not been created.
        YTMMiddleTabFragment fragment = getYTMMiddleTabFragment();
        return fragment != null ? fragment.getLyricsFragment() : null;
    }

    private YTMMiddleTabFragment getYTMMiddleTabFragment() {
        // Only the music layout has a position 1.
        if (mAdapter.getItemCount() <= 1) {
            return null;
        }

        Fragment fragment = mAdapter.findFragmentAt(1);
        // Null unless the adapter returns a YTMMiddleTabFragment at position 1.
        return (fragment instanceof YTMMiddleTabFragment) ? (YTMMiddleTabFragment) fragment : null;
    }

    private void initViewPager() {
        // The cast requires the panel to be inflated with a FragmentActivity context; any other
        // context throws ClassCastException here.
        mAdapter = new FragmentTabAdapter((FragmentActivity) getContext()) {
            @Override
            public int getItemCount() {
                return getAllFragments().size();
            }

            @Override
            protected Fragment createFragmentAt(int position) {
                // Takes the fragment at this position from a newly built list. Only the middle tab
                // gets a provider, and the provider reads the panel's fields on every call rather
                // than copying them.
                Fragment fragment = getAllFragments().get(position);
                if (fragment instanceof YTMMiddleTabFragment) {
                    ((YTMMiddleTabFragment) fragment).setMediaInfoProvider(new YTMMiddleTabFragment.MediaInfoProvider() {
                        @Override
                        public int getMainColor() {
                            return YTMusicPanelView.this.mMainColor;
                        }

                        @Override
                        public Bitmap getCoverBitmap() {
                            return YTMusicPanelView.this.mBitmap;
                        }
                    });
                }
                return fragment;
            }
        };
        mViewPager.setAdapter(mAdapter);
        // Positions past the array's length keep an empty tab title.
        String[] tabTitles = getResources().getStringArray(ArrayIds.panel_tab_titles);
        if (tabTitles != null && tabTitles.length > 0) {
            new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {
                if (position >= tabTitles.length) {
                    return;
                }

                tab.setText(tabTitles[position]);
            }).attach();
        }

        if (!isVideoPanel()) {
            // The provider is attached here if the fragment can already be found, and otherwise in
            // createFragmentAt when the page is created. It reads
            // the fields on every call, so later onMainColorChanged values reach it, and after
            // detach it returns a null bitmap.
            YTMMiddleTabFragment ytmMiddleTabFragment = getYTMMiddleTabFragment();
            if (ytmMiddleTabFragment != null) {
                ytmMiddleTabFragment.setMediaInfoProvider(new YTMMiddleTabFragment.MediaInfoProvider() {
                    @Override
                    public int getMainColor() {
                        return mMainColor;
                    }

                    @Override
                    public Bitmap getCoverBitmap() {
                        return mBitmap;
                    }
                });
            }
        }

        // Fires for programmatic setCurrentItem too, which show relies on.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onTabShow(position);
            }
        });

        // 禁止左右滑动切换tab
        mViewPager.setUserInputEnabled(false);
        // With three tabs and a limit of two, opening any tab also creates the other two, so the
        // middle and lyrics fragments exist without being visited.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void onNextItemClicked() {
        // The button states are refreshed later by the player callbacks, not here.
        MediaPlayer.getInstance().skipToNext();
    }

    private void onPlayItemClicked() {
        // With no current item, nothing is toggled and the icon keeps its state.
        if (MediaPlayer.getInstance().getCurrentItem() == null) {
            return;
        }

        MediaPlayer.getInstance().togglePlayPause();
        // Flips the icon at once instead of asking the player; onPlay or onPause later set it to
        // the player's actual state.
        playIV.setSelected(!playIV.isSelected());
    }

    private void onTabShow(int position) {
        // Pages that are AbstractPlayerFragment are initialised each time they are shown, and a
        // visible=true event is posted on every show, even when the tab is unchanged.
        Fragment fragment = mAdapter.findFragmentAt(position);
        if (fragment instanceof AbstractPlayerFragment) {
            ((AbstractPlayerFragment) fragment).onInit();
        }

        EventBus.getDefault().post(new PlaylistVisibleChangedEvent(true));
    }

    private void onTopItemClicked() {
        dismiss();
    }

    public void dismiss() {
        // Collapsing triggers the constructor's callback, which hides the parent. This lookup has
        // no catch, so the parent must carry a BottomSheetBehavior.
        BottomSheetBehavior.from((View) getParent()).setState(BottomSheetBehavior.STATE_COLLAPSED);
        EventBus.getDefault().post(new PlaylistVisibleChangedEvent(false));
    }


    public boolean isExpanded() {
        return BottomSheetBehavior.from((View) getParent()).getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    protected boolean isVideoPanel() {
        // Subclasses return true for the video variant: a queue-only pager, the video thumbnail
        // and no lyrics recolouring.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onABPlayEvent(ABPlayEvent event) {
        dismiss();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // After detach the middle tab's provider returns a null bitmap until the next
        // onMainColorChanged.
        mBitmap = null;
    }

    public void onMainColorChanged(int mainColor, Bitmap bitmap) {
        mMainColor = mainColor;
        mBitmap = bitmap;
        // 0, which has no palette colour, falls back to black; any other value is used as given.
        int backgroundColor = mainColor == 0 ? getResources().getColor(android.R.color.black) : mainColor;
        rootView.setBackground(new ColorDrawable(backgroundColor));
        // Assumes the container's background is a GradientDrawable; setColor changes that drawable
        // in place.
        GradientDrawable gd = (GradientDrawable) containerVG.getBackground();
        gd.setColor(PaletteUtils.getThemeAdjustedColor(mainColor));

        // 非视频面板时，更新歌词页面颜色
        if (!isVideoPanel()) {
            // Null until the middle tab has created its lyrics fragment, in which case the
            // recolouring is skipped.
            LyricsFragment lyricsFragment = getLyricsFragment();
            if (lyricsFragment != null) {
                lyricsFragment.updateColor(mainColor, bitmap);
            }
        }
    }

    @Override
    public void onMusicInfoChanged(MusicItemInfo musicInfo) {
        updateStatus(musicInfo);
    }

    @Override
    public void onParseSuccess(MusicItemInfo itemInfo) {
        // The parent class handles the item first, then the panel's text and thumbnail are
        // refreshed.
        super.onParseSuccess(itemInfo);
        updateStatus(itemInfo);
    }

    @Override
    public void onPause(MusicItemInfo itemInfo) {
        // Pause, completion and stop all clear the play icon; only onPlay sets it.
        playIV.setSelected(false);
    }

    @Override
    public void onPlay(MusicItemInfo itemInfo) {
        playIV.setSelected(true);
    }

    @Override
    public void onPlayCompleted(MusicItemInfo itemInfo, boolean isLast) {
        playIV.setSelected(false);
    }

    @Override
    public void onStop(MusicItemInfo itemInfo) {
        playIV.setSelected(false);
    }

    public void show(int tabIndex) {
        ((View) getParent()).setVisibility(VISIBLE);
        // Visibility is restored first, because an earlier collapse left the parent GONE.
        BottomSheetBehavior.from((View) getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);

        // Posted, so the pager is laid out first: a smooth scroll of a pager with no pages laid out
        // (the panel just inflated) never moves and leaves the pager settling on the old page.
        ThreadUtils.post(() -> {
            // When the tab is already current, setCurrentItem would not fire onPageSelected, so
            // onTabShow is called directly to still run onInit and post the visible event.
            if (tabIndex != mViewPager.getCurrentItem()) {
                mViewPager.setCurrentItem(tabIndex);  // 会回调 onTabShow
            } else {
                onTabShow(tabIndex);
            }
        });
        // This runs before the posted tab switch.
        updateStatus();
        // Asks the queue manager to refresh each time the panel opens.
        PlayQueueManager.getInstance().refresh();
    }
}
