/*
 * Plays one YouTube-style item and lists related items under it, paged in from an ItemLoader. An
 * item comes from the intent or from the player. startPlayback then builds a loader, starts the
 * play view and asks for the first page. Scrolling past the middle of the list asks for later
 * pages. handlePageResult records the paging flags and posts applyLoadedData to the UI thread,
 * which fills the adapter, syncs the playback list and refreshes the header. Player next/previous
 * callbacks swap the loader and reload, and callbacks from a replaced loader are dropped.
 * Fullscreen swaps the normal and fullscreen containers, and picture-in-picture moves the player
 * into pipContainer.
 */
package com.galvalia.app.youtube.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resids.DrawableRes;
import resids.LayoutIds;
import app.resids.ViewIds;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.app.admob.util.RecyclerBannerAdHelper;
import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.galvalia.app.youtube.ui.view.YTQueueView;
import com.galvalia.app.youtube.ui.view.YTVideoDetailTopView;
import com.galvalia.app.youtube.ui.view.YTVideoPlayView;
import com.galvalia.music.base.queue.YTQueueSource;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.ui.SingleInstanceActivity;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.download.engine.util.YoutubeIdHelper;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.AppStatusMonitor;

import config.RemoteConfig;

import pip.PipActivity;

import app.ui.dialog.YtPlayGuideDialog;

import app.youtube.list2.YTItemListAdapter;

import com.bumptech.glide.request.target.Target;

import playback.ItemLoader;
import ytutil.YTPlaybackHelper;

import adapter.HeaderAdapterWrapper;

import player.PlaybackQueueListener;
import player.PlayerManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YTVideoPlayActivity extends SingleInstanceActivity
        implements PipActivity, PlaybackQueueListener {

    /**
     * Page source for the item whose related list is shown; replaced by startPlayback, onPlayNext
     * and onPlayPrevious, and compared by identity in load callbacks.
     */
    private ItemLoader itemLoader;
    /**
     * Item opened through the intent; next/previous callbacks change only itemLoader, so
     * syncPlayList can tell the two apart.
     */
    private YTItem currentItem;
    YTItemListAdapter playlistAdapter;
    private YTVideoDetailTopView topView;
    private View backButton;
    private View coverView;
    private TextView titleText;
    private View guideView;
    private RecyclerView recyclerView;
    private YTVideoPlayView videoPlayView;
    private YTQueueView queueView;
    private YTStatusView statusView;
    private ViewGroup normalContainer;
    private ViewGroup fullscreenContainer;
    private ImageView coverImage;

    private ViewGroup topContainer;
    private ViewGroup pipContainer;

    /**
     * Set while a page request runs; read by the scroll listener and loadData, and cleared from
     * the load callbacks.
     */
    private boolean loadingMore = false;
    /**
     * Taken from the last page result; a clear load sets it back to true before requesting.
     */
    private boolean hasMore = true;

    /**
     * Both hold the window state saved by enterFullscreen and stay -1 until it first runs.
     */
    private int savedSystemUiVisibility = -1;
    private int savedNavBarColor = -1;

    @Override
    public boolean shouldShowMiniPlayer() {
        return false;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * When the player moves on, a new loader for that item replaces the list without the loading
     * view; an item that YTItem.parseFrom can't read leaves the screen as it is.
     */
    @Override
    public void onPlayNext(MusicItemInfo nextItemInfo, boolean isAuto) {
        YTItem ytItem = YTItem.parseFrom(nextItemInfo);
        if (ytItem != null) {
            itemLoader = new ItemLoader(ytItem);
            loadData(true, false);
        }
    }

    @Override
    public void onPlayPrevious(MusicItemInfo prevItemInfo, boolean isAuto) {
        YTItem ytItem = YTItem.parseFrom(prevItemInfo);
        if (ytItem != null) {
            itemLoader = new ItemLoader(ytItem);
            loadData(true, false);
        }
    }

    /**
     * A playing YouTube player is flagged to keep playing after this screen closes; onResume
     * clears that flag again.
     */
    @Override
    public void finish() {
        if (MediaPlayer.getInstance().isYoutubePlayer() && MediaPlayer.getInstance().isPlaying()) {
            YoutubeIdHelper.setKeepPlaying(true);
        }
        super.finish();
        // When the screen was opened from elsewhere and playback continues outside PiP, the main
        // screen is brought back with CLEAR_TOP.
        if (!isInPictureInPictureMode() && MediaPlayer.getInstance().isPlaying() && isFromOther()) {
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getMainAction());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(Framework.getContext().getPackageName());
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutYtVideoPlay);
        bindViews();

        // With no item from the intent or the player there is nothing to show, so the screen
        // closes before any listener or view setup.
        currentItem = parseIntentItem(getIntent());
        if (currentItem == null) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MediaPlayer.getInstance().addNavigationListener(this);

        setupRecyclerView();

        // The queue view appears only when the item belongs to a multi-item queue that isn't a
        // YTQueueSource (see isItemInQueue).
        queueView.setVisibility(isItemInQueue() ? View.VISIBLE : View.GONE);
        statusView.setOnRetryListener(this::retryLoad);

        int position = getIntent().getIntExtra("position", 0);
        startPlayback(position);

        if (Framework.getConfig().isAdEnabled()) {
            if (AdUtil.isAdEnabled(AdConstants.AdUnit.YT_PLAY_INTER)) {
                AdUtil.preloadInterAd(this, AdConstants.AdUnit.YT_PLAY_INTER);
            }
        }

        MediaPlayer.getInstance().setFloating(false);

        // The guide waits 1000 ms; showGuideIfNeeded checks again that the activity is alive,
        // since it may have closed meanwhile.
        ThreadUtils.postDelayed(this::showGuideDelayed, 1000L);
    }

    @Override
    protected void onDestroy() {
        // The header's onDestroy runs only when ads are enabled; the navigation listener is
        // removed either way.
        if (Framework.getConfig().isAdEnabled()) {
            RecyclerBannerAdHelper.destroyAdViews(AdConstants.AdUnit.LIST_YT_PLAY);
            if (topView != null) {
                topView.onDestroy();
            }
        }
        MediaPlayer.getInstance().removeNavigationListener(this);
        super.onDestroy();
    }

    /**
     * With a single instance, a new intent for a different item restarts the player and the list;
     * the same item or an unreadable intent changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YTItem ytItem = parseIntentItem(intent);
        if (ytItem != null && !ytItem.equals(currentItem)) {
            currentItem = ytItem;
            int position = intent.getIntExtra("position", 0);
            startPlayback(position);
        }
    }

    @Override
    protected void onPause() {
        if (Framework.getConfig().isAdEnabled()) {
            RecyclerBannerAdHelper.pauseAdViews(AdConstants.AdUnit.LIST_YT_PLAY);
        }
        topView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Framework.getConfig().isAdEnabled()) {
            RecyclerBannerAdHelper.resumeAdViews(AdConstants.AdUnit.LIST_YT_PLAY);
        }
        videoPlayView.onResume();
        // Back in the foreground, the keep-playing flag set by finish is cleared.
        YoutubeIdHelper.setKeepPlaying(false);
        topView.onResume();
    }

    /**
     * Only the first down event of Back is handled. Fullscreen is left first; otherwise, if a
     * shared item is playing and not floating, the screen tries float mode and consumes Back only
     * when that worked. Exceptions fall through to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (isPlayerShown()) {
                        exitFullscreen();
                        return true;
                    }

                    if (MediaPlayer.getInstance().isPlaying()
                            && !MediaPlayer.getInstance().isFloating()
                            && isFromShare()) {
                        if (MusicUtils.tryEnterFloatMode(this)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Float mode is tried only when the app is already reported as background.
        if (!AppStatusMonitor.getInstance().isAppForeground()) {
            MusicUtils.tryEnterFloatMode(this);
        }
    }

    /**
     * The player follows the PiP state. The top area is hidden while in PiP, and the fullscreen
     * container is hidden in both directions.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        MediaPlayer.getInstance().setFloating(isInPictureInPictureMode);

        topContainer.setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
        fullscreenContainer.setVisibility(View.GONE);
        pipContainer.setVisibility(isInPictureInPictureMode ? View.VISIBLE : View.GONE);

        if (isInPictureInPictureMode) {
            // Old views are removed first so only the player's attached view sits in the PiP
            // container.
            pipContainer.removeAllViews();
            PlayerManager.getInstance().getPlayer().attachContainer(pipContainer);
        }

        videoPlayView.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // A change that arrives while the activity is stopped (state CREATED, after onStop) stops
        // and clears playback and closes the screen; otherwise leaving PiP may show the app-open
        // ad.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            MediaPlayer.getInstance().stopAndClear();
            finish();
            SLogger.d("Close when picture in picture, isForeground: " + AppStatusMonitor.getInstance().isAppForeground());
        } else {
            if (!isInPictureInPictureMode) {
                if (Framework.getConfig().isAdEnabled()) {
                    AdUtil.showAppOnAdIfAvailable(this);
                }
            }
        }
    }

    private void retryLoad() {
        loadData(true, true);
    }

    /**
     * clear restarts paging and replaces the list; show displays the loading view. A later page
     * asked for while a request is in flight is dropped; a clear load goes ahead, and the answers
     * of a loader that was replaced meanwhile are ignored.
     * loadingMore is reset in handlePageResult or onError.
     */
    private void loadData(boolean clear, boolean show) {
        // The reset lets a new item's list page again even after the previous list reported no
        // more pages.
        if (clear) {
            hasMore = true;
        }

        if (show) {
            showLoading();
        }

        // Check and set under the activity lock, so two scroll events can't both start a later
        // page; a clear load still starts while another request runs.
        synchronized (this) {
            if (loadingMore && !clear) {
                return;
            }
            loadingMore = true;
        }

        SLogger.d("Start to load more data");
        ItemLoader loader = itemLoader;
        loader.load(new YTReqListener() {
            @Override
            public void onSuccess(Object result) {
                if (loader == itemLoader) {
                    handlePageResult((YTPageData) result, clear);
                }
            }

            @Override
            public void onError(String msg, int errorCode, String detailMsg) {
                if (loader != itemLoader) {
                    return;
                }
                // Only a failed first page shows the error view, whose retry calls retryLoad; a
                // failed later page just lets the next scroll try again.
                if (clear) {
                    ThreadUtils.runOnUiThread(() -> {
                        if (statusView != null) {
                            statusView.showError();
                        }
                    });
                }
                loadingMore = false;
            }
        });

        // Title and cover switch as soon as the request starts, not when the page arrives.
        if (clear) {
            bindTitleAndCover(itemLoader.getItem());
        }
    }

    /**
     * The "musicInfo" extra wins, and the player's current item is the fallback. A cached YTItem
     * from YTPlaybackHelper is preferred over a freshly parsed one. The result is null when
     * neither source gives an item.
     */
    private YTItem parseIntentItem(Intent intent) {
        YTItem item = null;
        MusicItemInfo itemInfo = (MusicItemInfo) intent.getSerializableExtra("musicInfo");
        if (itemInfo == null) {
            itemInfo = MediaPlayer.getInstance().getCurrentItem();
        }

        if (itemInfo != null) {
            item = YTPlaybackHelper.findItemByMusicInfo(itemInfo);
            if (item == null) {
                item = YTItem.parseFrom(itemInfo);
            }
        }
        return item;
    }

    private void showGuideDelayed() {
        showGuideIfNeeded();
    }

    /**
     * The loader must exist before loadData, which reads the itemLoader field. The list jumps back
     * to the top, the play view starts at the given position and the first page loads with the
     * loading view.
     */
    private void startPlayback(int position) {
        itemLoader = new ItemLoader(currentItem);
        recyclerView.scrollToPosition(0);
        videoPlayView.start(currentItem, position);
        loadData(true, true);
    }

    private void bindViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
        statusView = findViewById(ViewIds.statusView);
        videoPlayView = findViewById(ViewIds.videoPlayView);
        queueView = findViewById(ViewIds.queueView);

        topContainer = findViewById(ViewIds.topContainer);

        pipContainer = findViewById(ViewIds.pipContainer);

        coverImage = findViewById(ViewIds.coverImage);
        guideView = findViewById(ViewIds.guideView);
        titleText = findViewById(ViewIds.titleText);
        fullscreenContainer = findViewById(ViewIds.fullscreenContainer);
        normalContainer = findViewById(ViewIds.normalContainer);
        // coverView and coverImage are looked up with the same id, so tapping the cover toggles
        // the title over that image.
        coverView = findViewById(ViewIds.coverImage);
        backButton = findViewById(ViewIds.backButton);

        coverView.setOnClickListener(this::onCoverClick);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void setupRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts empty; pages fill it through resetItems and appendItems.
        playlistAdapter = new YTItemListAdapter(getContext(), new ArrayList<>(), 12);
        if (Framework.getConfig().isAdEnabled()) {
            playlistAdapter.setAdInterval(getListAdPosition());
        }
        // The detail header sits above the list rows through the wrapper, so list positions are
        // shifted by one.
        HeaderAdapterWrapper adapterWrapper = new HeaderAdapterWrapper(playlistAdapter);
        topView = new YTVideoDetailTopView(this);
        adapterWrapper.addHeader(topView);

        recyclerView.setAdapter(adapterWrapper);

        // Example: with 20 list items, the next page is asked for once the last visible position
        // passes 10. That position comes from the layout manager and counts the header, while the
        // item count comes from the inner adapter.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the list is scrolled past its middle
                if (hasMore && !loadingMore && layoutManager.findLastVisibleItemPosition() > playlistAdapter.getItemCount() / 2) {
                    loadData(false, false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
    }

    /**
     * Items are skipped when the item lives in a user queue. They are passed on only while the
     * loader still belongs to the opened item, not after next/previous swapped it. The first page
     * is synced together with the current item and later pages through syncItems.
     */
    private void syncPlayList(List items, boolean clear) {
        if (isItemInQueue()) {
            return;
        }
        YTItem curItem = itemLoader.getItem();
        if (currentItem != null) {
            if (curItem.equals(currentItem)) {
                if (clear) {
                    YTPlaybackHelper.syncItemsWithCurrent(items, currentItem);
                } else {
                    YTPlaybackHelper.syncItems(items);
                }
            }
        }
    }

    /**
     * Each check returns quietly. The dialog shows once per key: showGuide gives true until
     * markGuide stores false.
     */
    private void showGuideIfNeeded() {
        if (!ThreadUtils.isActivityAlive(this)) {
            return;
        }

        if (Framework.getConfig().isFakeStatus()) {
            return;
        }

        if (ActivityUtils.isUiBusy()) {
            return;
        }

        String key = "key_yt_play_guide_1";
        if (!SharePreferenceManager.showGuide(key, true)) {
            return;
        }

        new YtPlayGuideDialog(this).show();
        SharePreferenceManager.markGuide(key, false);
    }

    /**
     * True only when the current video id is among the non-empty ytVideoIds of the current queue,
     * and that queue is not single, not a YTQueueSource and holds more than one item. Example: a
     * 3-track queue in which one track has the same ytVideoId gives true.
     */
    private boolean isItemInQueue() {
        if (currentItem != null && !TextUtils.isEmpty(currentItem.videoId)) {
            PlayQueue playQueue = PlayQueueManager.getInstance().getCurrentQueue();
            if (playQueue != null && !playQueue.isSingle()
                    && !(playQueue instanceof YTQueueSource)) {
                List<MusicItemInfo> items = playQueue.loadPlayQueue();
                if (!CollectionUtils.isEmpty(items) && items.size() != 1) {
                    Set<String> idSets = new HashSet<>();
                    for (MusicItemInfo itemInfo : items) {
                        if (!TextUtils.isEmpty(itemInfo.ytVideoId)) {
                            idSets.add(itemInfo.ytVideoId);
                        }
                    }
                    return idSets.contains(currentItem.videoId);
                }
            }
        }
        return false;
    }

    private boolean isFromShare() {
        return getIntent().getBooleanExtra("isFromShare", false);
    }

    private boolean isFromOther() {
        return getIntent().getBooleanExtra("fromOther", false);
    }

    private void showLoading() {
        statusView.showLoading();
    }

    private void hideLoading() {
        statusView.dismissLoading();
    }

    /**
     * The fullscreen state is read from whether fullscreenContainer is on screen, not from a
     * stored flag.
     */
    public void toggleFullscreen() {
        if (isPlayerShown()) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    private void enterFullscreen() {
        normalContainer.setVisibility(View.GONE);
        fullscreenContainer.setVisibility(View.VISIBLE);

        // The original UI flags and nav-bar colour are saved before they are changed, so
        // exitFullscreen can put them back.
        savedSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        savedNavBarColor = getWindow().getNavigationBarColor();

        // Clearing the light-navigation flag keeps the nav-bar icons light on the black bar set
        // below.
        getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().setNavigationBarColor(getColor(android.R.color.black));
    }

    private void exitFullscreen() {
        normalContainer.setVisibility(View.VISIBLE);
        fullscreenContainer.setVisibility(View.GONE);

        // Restores the values saved by enterFullscreen; they are still -1 if it never ran.
        getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
        getWindow().setNavigationBarColor(savedNavBarColor);
    }

    private void onExitClick() {
        exitFullscreen();
    }

    /**
     * Only an alpha of exactly 0 fades in; any other value, including one partway through an
     * animation, fades out.
     */
    private void toggleTitle() {
        if (titleText.getAlpha() == 0f) {
            fadeIn(titleText);
        } else {
            fadeOut(titleText);
        }
    }

    /**
     * The title fades in over 500 ms, and a fade-out is queued 3000 ms later whatever happens in
     * between.
     */
    private void fadeIn(TextView tv) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(tv, "alpha", 0f, 1f);
        anim.setDuration(500);
        anim.start();

        tv.postDelayed(() -> {
            hideTitleIfVisible(tv);
        }, 3000);
    }

    private void fadeOut(TextView tv) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(tv, "alpha", 1f, 0f);
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Reads the ad interval from remote config under "admob"/"position", keyed by the list ad
     * unit's lowercase name, with 0 as default.
     */
    public static int getListAdPosition() {
        return RemoteConfig.getInt(Framework.getContext(), 0, "admob", "position", AdConstants.AdUnit.LIST_YT_PLAY.getName().toLowerCase());
    }

    private boolean isPlayerShown() {
        // isShown is true only when the container and all its ancestors are visible and attached
        // to a window.
        return fullscreenContainer.isShown();
    }

    private void onCoverClick(View view) {
        toggleTitle();
    }

    private void onBackClick(View view) {
        onExitClick();
    }

    private void hideTitleIfVisible(TextView tv) {
        if (tv != null) {
            fadeOut(tv);
        }
    }

    /**
     * Sets and fades in the title, then loads the cover through Glide with a placeholder.
     */
    private void bindTitleAndCover(YTItem item) {
        if (titleText != null) {
            titleText.setText(item.title);
            fadeIn(titleText);
        }

        MusicItemInfo itemInfo = item.convert2MusicItemInfo();
        ((RequestBuilder<Drawable>) ThumbnailLoader.createCoverRequest(getContext(), itemInfo, 0))
                .placeholder(DrawableRes.coverPlaceholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof BitmapDrawable) {
                            try {
                                blurCover(((BitmapDrawable) resource).getBitmap());
                            } catch (Throwable e) {
                                // ignore
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(coverImage);
    }

    private void blurCover(Bitmap bitmap) {
        if (coverImage != null) {
            // The blurred result is delivered to setCoverImage; with no cover view nothing is
            // blurred.
            MusicUtils.blurBitmap(getContext(), bitmap, 50, this::setCoverImage);
        }
    }

    private void setCoverImage(Bitmap bitmap) {
        coverImage.setImageBitmap(bitmap);
    }

    /**
     * The flags are set on the calling thread and the adapter work is posted to the UI thread.
     */
    private void handlePageResult(YTPageData pageData, boolean clear) {
        hasMore = pageData.hasMore();
        loadingMore = false;
        ThreadUtils.runOnUiThread(() -> {
            applyLoadedData(pageData, clear);
        });
    }

    /**
     * Nothing happens once the activity is gone. An empty page only hides the loading view, but a
     * clear load still refreshes the header and the queue view.
     */
    private void applyLoadedData(YTPageData pageData, boolean clear) {
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        hideLoading();
        if (!CollectionUtils.isEmpty(pageData.data)) {
            if (clear) {
                playlistAdapter.resetItems(pageData.data);
            } else {
                playlistAdapter.appendItems(pageData.data);
            }
            syncPlayList(pageData.data, clear);
        }

        if (clear) {
            topView.update(itemLoader.getItem());
            queueView.updateUI();
        }
    }
}
