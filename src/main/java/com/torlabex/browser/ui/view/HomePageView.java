/*
 * A RelativeLayout that inflates the home page layout, shows a four-column grid of favorite site
 * shortcuts, and wires up the search bar, link icon, paste tip and download guide. The constructor
 * binds the child views, builds the grid with a drag-enabled wrapper around the adapter, and
 * starts the first load. Each load runs in the background: it reads the stored favorites, drops
 * unsupported ones, inserts built-in entries, then hands the list to the adapter on the UI thread.
 * While attached to a window, the view reloads when favorites change and when the broadcasts it
 * registers for arrive, and it removes both registrations on detach.
 */
package com.torlabex.browser.ui.view;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import store.FavoriteStore;
import favorite.RefreshConstants;

import owner.PageOwner;

import app.adapter.FavoriteListAdapter;

import dialog.GuideDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.ui.sticky.StickyHeaderHelper;

import com.torlabex.browser.db.FavoriteSiteItem;
import com.torlabex.download.engine.util.UrlValidator;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.tooltipview.TooltipView;

import java.util.ArrayList;
import java.util.List;

import util.SiteHelper;
import com.galvalia.music.base.util.LinkInputDialogHelper;
import api.ApiUrls;

public class HomePageView extends RelativeLayout {

    /**
     * The receiver below handles this action like the config actions: it re-runs updateUI and
     * reloads the grid without the spinner.
     */
    public static final String ACTION_REFRESH_FEATURE_ENABLE = "com.dalmelia.action.refresh.feature.enable";

    /**
     * When this broadcast arrives, the receiver opens the link input dialog through onLinkClicked,
     * which also hides the paste tip.
     */
    public static final String ACTION_SHOW_PASTE_LINK_DLG = "com.dalmelia.action.show.paste.link.dialog";

    private RecyclerView mRecyclerView;
    private View mLinkIV;

    private View mSearchVG;
    private View mDownloadGuideVG;
    private ImageView mSearchIconIV;
    private TextView mInputTV;
    private TextView bottomGuideTV;
    private ViewGroup mProgressBarVG;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private StickyHeaderHelper mRecyclerViewDragDropManager;
    private FavoriteListAdapter mAdapter;

    /**
     * The task is held in a field so that the instance registered in onAttachedToWindow is the
     * same one unregistered in onDetachedFromWindow. It reloads without showing the spinner.
     */
    private Runnable mRefreshTask = () -> {
        refreshData(false);
    };

    private TooltipView pasteTipView;
    private View mPasteTipView;
    private ConfigChangedReceiver mConfigChangedBroadcastReceiver;

    public HomePageView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The order matters: inflating first creates the children that bindView looks up,
     * initRecyclerView needs mRecyclerView bound, and updateUI needs pasteTipView.
     */
    public HomePageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.home_page_view, this, true);
        bindView(this);
        initRecyclerView();
        updateUI();
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ViewIds.recycler_view);
        mSearchIconIV = view.findViewById(ViewIds.search_icon);
        mInputTV = view.findViewById(ViewIds.input_text);
        mLinkIV = view.findViewById(ViewIds.link_icon);
        mSearchVG = view.findViewById(ViewIds.search_layout);
        mProgressBarVG = view.findViewById(ViewIds.progress_bar);
        mDownloadGuideVG = view.findViewById(ViewIds.download_guide);
        bottomGuideTV = view.findViewById(ViewIds.bottom_guide);
        // Both fields look up the same view: this one is used for tooltip calls, mPasteTipView for
        // the click listener.
        pasteTipView = view.findViewById(ViewIds.paste_tip);
        mPasteTipView = view.findViewById(ViewIds.paste_tip);

        mLinkIV.setOnClickListener(v -> {
            onLinkClicked();
        });
        mPasteTipView.setOnClickListener(v -> {
            onPasteTipViewClicked();
        });
        mSearchVG.setOnClickListener(v -> onSearchItemClicked());
        mDownloadGuideVG.setOnClickListener(v -> onDownloadGuideClicked());
    }

    private void dismissLoading() {
        mProgressBarVG.setVisibility(View.GONE);
    }

    /**
     * Builds the grid list from the stored favorites. Example: six entries survive the filter and
     * Spotify is added at the front, making seven. The fixed items are inserted at min(4, 7) = 4,
     * right after the first four. Lyrics is then put at index 0, so it always comes first. With
     * nothing left and no Spotify, the fixed items start at index 0 and Lyrics is placed before
     * them.
     */
    private List<FavoriteSiteItem> filterCantSupportSite(List<FavoriteSiteItem> source) {
        List<FavoriteSiteItem> items = new ArrayList<>();

        for (FavoriteSiteItem item : source) {
            // An entry is skipped when any clause matches. Instagram, Facebook and Twitter entries
            // are dropped only when that app is not installed, and TikTok only when the config
            // disables it. Because && binds tighter than ||, the TikTok line groups as one
            // condition without extra parentheses.
            if ((item.url.contains(ApiUrls.getInstagramUrl()) && !ThreadUtils.isAppInstalled(getContext(), BaseConstants.Packages.INSTAGRAM))
                    || (item.url.contains(ApiUrls.getFacebookUrl()) && !ThreadUtils.isAppInstalled(getContext(), BaseConstants.Packages.FACEBOOK))
                    || (item.url.contains(ApiUrls.getTwitterUrl()) && !ThreadUtils.isAppInstalled(getContext(), BaseConstants.Packages.TWITTER))
                    || item.url.contains("vlive")
                    || item.url.contains("vidio")
                    || UrlValidator.isYoutubeShortUrl(item.url)
                    || UrlValidator.isYoutubeUrl(item.url)
                    || item.isVirtualSex()
                    || item.url.contains(ApiUrls.getTikTokUrl()) && !Framework.getConfig().isTikTokSupport()
                    || item.url.contains("metacafe")
            ) {
                continue;
            } else {
                items.add(item);
            }
        }

        // The Spotify shortcut is added only when the app is installed and the config flag is on.
        if (ThreadUtils.isAppInstalled(getContext(), BaseConstants.Packages.SPOTIFY)
                && Framework.getConfig().isYTMDownloadSupport()) {
            FavoriteSiteItem siteItem = new FavoriteSiteItem();
            siteItem.title = getResources().getString(StringIds.spotify_title);
            siteItem.url = "www.spotify.com";
            items.add(0, siteItem);
        }
        // min keeps the insert index valid when fewer than four items remain.
        items.addAll(Math.min(4, items.size()), getFixedItems());
        FavoriteSiteItem lyricsSiteItem = new FavoriteSiteItem();
        lyricsSiteItem.title = getContext().getString(StringIds.lyrics_title);
        lyricsSiteItem.url = "www.lyrics.com";
        // Lyrics is inserted last at index 0, so it ends up ahead of Spotify.
        items.add(0, lyricsSiteItem);

        return items;
    }

    private void initRecyclerView() {
        // Four columns, scrolling vertically.
        mLayoutManager = new GridLayoutManager(this.getContext(), 4, GridLayoutManager.VERTICAL, false);
        mRecyclerViewDragDropManager = new StickyHeaderHelper();
        mRecyclerViewDragDropManager.setDragEnabled(true);
        mRecyclerViewDragDropManager.setLongPressEnabled(false);
        mRecyclerViewDragDropManager.setDragStartDelay(750);
        mRecyclerViewDragDropManager.setAnimationDuration(250);
        mRecyclerViewDragDropManager.setDraggingAlpha(0.8f);
        mRecyclerViewDragDropManager.setDraggingScale(1.3f);
        mRecyclerViewDragDropManager.setItemMoveAlpha(0f);
        mAdapter = new FavoriteListAdapter(getContext(), new ArrayList<>());

        mRecyclerView.setLayoutManager(mLayoutManager);
        // The RecyclerView receives the wrapper, while mAdapter is kept for setItems and the
        // delete-mode calls.
        mWrappedAdapter = mRecyclerViewDragDropManager.wrapAdapter(mAdapter);
        mRecyclerView.setAdapter(mWrappedAdapter);
        final RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);

        // Only this first load shows the spinner; later reloads pass false.
        refreshData(true);
    }

    /**
     * Called on the background thread from refreshData, so the store read, the app-install checks
     * and the intent resolution in getFixedItems all run off the UI thread.
     */
    private List<FavoriteSiteItem> loadData() {
        return filterCantSupportSite(FavoriteStore.loadFavorites(this.getContext()));
    }

    private void onDownloadGuideClicked() {
        GuideDialog dlg = new GuideDialog(getContext());
        dlg.show();
    }

    /**
     * Opening the dialog also counts as seeing the paste guide, so the tip is hidden and its flag
     * cleared first.
     */
    private void onLinkClicked() {
        onPasteTipViewClicked();
        LinkInputDialogHelper.showLinkInputDialog(getContext(), 1);
    }

    /**
     * Stores false under the same key that updateUI reads with a default of true, so the tip shows
     * until it is clicked once.
     */
    private void onPasteTipViewClicked() {
        pasteTipView.setVisibility(View.GONE);
        SharePreferenceManager.markGuide("key_home_paste_guid", false);
    }

    /**
     * The search screen is started by action but limited to this app's package. The cast requires
     * the view's context to be an Activity, and the zero arguments switch off the transition
     * animation.
     */
    private void onSearchItemClicked() {
        mSearchIconIV.setImageResource(DrawableIds.ic_search);

        Intent intent = new Intent();
        intent.setAction(BaseConstants.getSearchAction());
        intent.setPackage(Framework.getContext().getPackageName());
        getContext().startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(0, 0);
    }

    /**
     * The spinner is shown only on request but hidden after every completed load. If the activity
     * is no longer alive when the result reaches the UI thread, the result is dropped and no view
     * is touched.
     */
    private void refreshData(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }

        TaskExecutor.execute(() -> {
            final List<FavoriteSiteItem> items = loadData();
            ThreadUtils.runOnUiThread(() -> {
                if (!ThreadUtils.isActivityAlive(getContext())) {
                    return;
                }

                dismissLoading();

                mAdapter.setItems(items);
            });
        }, true);
    }

    private void showLoading() {
        mProgressBarVG.setVisibility(View.VISIBLE);
    }

    /**
     * Reports true only if a component inside this app's own package handles the ringtone action,
     * and getFixedItems adds the entry only then.
     */
    private boolean supportRingtone() {
        final Intent intent = new Intent();
        intent.setAction(BaseConstants.getRingtoneAction());
        intent.setPackage(getContext().getPackageName());

        return ThreadUtils.canResolveIntent(getContext(), intent);
    }

    private boolean supportWallpaper() {
        final Intent intent = new Intent();
        intent.setAction(BaseConstants.getWallpaperAction());
        intent.setPackage(getContext().getPackageName());

        return ThreadUtils.canResolveIntent(getContext(), intent);
    }

    /**
     * Both a non-null helper and its support flag are required.
     */
    private boolean supportWhatsApp() {
        return Framework.getWhatsAppHelper() != null && Framework.getWhatsAppHelper().isSupport();
    }

    /**
     * The paste tip is visible while the stored guide flag is true, which is the default until
     * onPasteTipViewClicked clears it. The bottom guide text is replaced only outside fake status;
     * otherwise the layout's text stays.
     */
    private void updateUI() {
        pasteTipView.setAlignmentOffset(DensityUtils.dp2px(getContext(), 30f));
        boolean guideShow = SharePreferenceManager.showGuide("key_home_paste_guid", true);

        pasteTipView.setVisibility(guideShow ? View.VISIBLE : View.GONE);
        if (!Framework.getConfig().isFakeStatus()) {
            bottomGuideTV.setText(StringIds.bottom_guide_text);
        }
    }

    public void exitEditMode() {
        mAdapter.exitDeleteMode();
    }

    /**
     * Returns the built-in entries in a fixed order: WhatsApp, ringtone, wallpaper, GIF, each only
     * when its check passes. The list can be empty.
     */
    public List<FavoriteSiteItem> getFixedItems() {
        List<FavoriteSiteItem> items = new ArrayList<>();
        if (supportWhatsApp() ) {
            FavoriteSiteItem whatsapp = new FavoriteSiteItem();
            whatsapp.title = getContext().getString(StringIds.whatsapp_title);
            whatsapp.url = "www.wa.com";

            items.add(whatsapp);
        }

        if (supportRingtone()) {
            FavoriteSiteItem ringtone = new FavoriteSiteItem();
            ringtone.title = getContext().getString(StringIds.ringtone_title);
            ringtone.url = "www.ringtone.com";

            items.add(ringtone);
        }

        if (supportWallpaper()) {
            FavoriteSiteItem wallpaper = new FavoriteSiteItem();
            wallpaper.title = getContext().getString(StringIds.wallpaper_title);
            wallpaper.url = "www.wallpaper.com";

            items.add(wallpaper);
        }

        if (SiteHelper.isGifSupported(getContext())) {
            FavoriteSiteItem gif = new FavoriteSiteItem();
            gif.title = getContext().getString(StringIds.gif_title);
            gif.url = "www.gif.com";

            items.add(gif);
        }
        return items;
    }

    public boolean isEditMode() {
        return mAdapter.isDeleteMode();
    }

    public void setOwner(PageOwner owner) {
    }

    /**
     * The receiver is registered as not exported, so broadcasts from other apps do not reach it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ListenerRegistry.getInstance().register(getContext(), mRefreshTask, 0L, RefreshConstants.FAVORITE_CHANGED);

        mConfigChangedBroadcastReceiver = new ConfigChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalmelia.action.remote.config.updated");
        filter.addAction("com.dalmelia.action.get.server.time");
        filter.addAction(ACTION_REFRESH_FEATURE_ENABLE);
        filter.addAction(ACTION_SHOW_PASTE_LINK_DLG);
        getContext().registerReceiver(mConfigChangedBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * This mirrors onAttachedToWindow. The receiver is set to null after unregistering so that a
     * second detach does not unregister it again, which would make unregisterReceiver throw.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ListenerRegistry.getInstance().unregister(getContext(), mRefreshTask);
        if (mConfigChangedBroadcastReceiver != null) {
            getContext().unregisterReceiver(mConfigChangedBroadcastReceiver);
            mConfigChangedBroadcastReceiver = null;
        }
    }

    /**
     * The paste-link action opens the link dialog. Every other registered action (remote config
     * updated, server time, feature enable) refreshes the tip and text and reloads the grid
     * without the spinner.
     */
    private class ConfigChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SHOW_PASTE_LINK_DLG.equals(intent.getAction())) {
                onLinkClicked();
            } else {
                updateUI();
                refreshData(false);
                SLogger.d("Receive remote config changed broadcast, action:" + intent.getAction());
            }

        }
    }
}
