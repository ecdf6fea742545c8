/*
 * Shows content related to the currently playing item as a stack of category views under a status
 * view. loadCurrentTrack finds a video ID, resolving it on a background task when the item has
 * none. loadRelated then fetches the song item, loadArtistCategories fetches categories by the
 * song's related browse ID, and renderCategories builds one view per handled category type.
 * currentVideoId holds the last requested ID, so a repeat call while content is showing only
 * dismisses loading. A failure or an empty answer ends in the status view's error or empty state,
 * set on the UI thread.
 */
package com.galvalia.app.youtube.music.ui;

import app.player.fragment.AbstractPlayerFragment;

import res.LayoutIds;
import res.ResourceIds;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.model.YTRelateCategory;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTMArtistAboutView;
import com.galvalia.app.youtube.music.ui.view.YTMArtistPlaylistView;
import com.galvalia.app.youtube.music.ui.view.YTMRelateAlbumView;
import com.galvalia.app.youtube.music.ui.view.YTMRelateSimilarView;
import com.galvalia.app.youtube.music.ui.view.YTMRelateSongsView;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.galvalia.music.base.util.MusicApiHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class RelatedFragment extends AbstractPlayerFragment {

    private MusicStatusView statusView;
    private ViewGroup relatedContainer;

    /**
     * Set when a song request starts, before it succeeds, and compared in loadRelated to skip
     * repeat loads.
     */
    private String currentVideoId;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentRelated, container, false);
    }

    @Override
    public void onInit() {
        final MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        // Nothing loads when there is no current item or the item is a podcast; the status view
        // keeps its current state.
        if (item != null && !item.isPodcast) {
            loadCurrentTrack();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // Retry reruns the whole chain from the player's current item, which may not be the one
        // that failed.
        statusView.setOnRetryListener(this::retryLoad);
        // When the config reports review mode, the empty state shows and no request is made.
        if (Framework.getConfig().isReview()) {
            statusView.showEmpty();
        } else {
            onInit();
        }
    }

    private void bindViews(View root) {
        statusView = root.findViewById(ResourceIds.statusView);
        relatedContainer = root.findViewById(ResourceIds.contentContainer);
    }

    private void retryLoad() {
        loadCurrentTrack();
    }

    private void loadCurrentTrack() {
        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        if (item == null) {
            statusView.showEmpty();
            return;
        }
        // Loading shows before either branch, so each path below ends in content, the empty or
        // error state, or a dismissed loading view.
        showLoadingState();
        if (TextUtils.isEmpty(item.ytVideoId)) {
            // The ID lookup runs on TaskExecutor, so loadRelated may then run off the main thread;
            // its UI work is posted with runOnUiThread for that reason.
            TaskExecutor.execute(() -> resolveVideoIdAndLoad(item), true);
        } else {
            loadRelated(item.ytVideoId);
        }
    }

    private void showLoadingState() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    private void resolveVideoIdAndLoad(MusicItemInfo item) {
        // A null or empty ID shows the empty state on the UI thread and stops the chain.
        String videoId = MusicApiHelper.resolveVideoId(item);
        if (TextUtils.isEmpty(videoId)) {
            ThreadUtils.runOnUiThread(this::showEmptyState);
            return;
        }
        loadRelated(videoId);
    }

    private void loadRelated(String videoId) {
        if (statusView == null) {
            return;
        }
        // Example: the same ID as the last request, with the status view not on screen, means the
        // content counts as current. Only the loading view that loadCurrentTrack just raised is
        // dismissed.
        if (videoId.equals(currentVideoId) && !statusView.isShown()) {
            ThreadUtils.runOnUiThread(this::hideLoadingOnMain);
            return;
        }

        currentVideoId = videoId;
        // On success the related browse ID is passed on; on error the error state is shown.
        YTMRequest.fetchSongItem(videoId, new YTReqListener<YTMSongItem>() {
            public void handleSong(YTMSongItem songItem) {
                loadArtistCategories(songItem.relatedBrowseId);
            }

            @Override
            public void onError(String message, int errorCode, String reason) {
                showErrorOnMain();
            }

            @Override
            public void onSuccess(YTMSongItem ytmSongItem) {
                handleSong(ytmSongItem);
            }
        });
    }

    private void loadArtistCategories(String browseId) {
        // A song with no related browse ID ends in the empty state, posted to the UI thread.
        if (TextUtils.isEmpty(browseId)) {
            showEmptyOnUi();
            return;
        }
        YTMRequest.fetchRelated(browseId, new YTReqListener<List<YTRelateCategory>>() {
            public void postArtists(List<YTRelateCategory> artists) {
                // Categories are handled on the UI thread and dropped when the activity is no
                // longer alive, so no views are built for a closed screen.
                ThreadUtils.runOnUiThread(() -> handleArtists(artists));
            }

            private void handleArtists(List<YTRelateCategory> artists) {
                if (ThreadUtils.isActivityAlive(getContext())) {
                    onRelatedLoadSuccess(artists);
                }
            }

            @Override
            public void onError(String message, int errorCode, String reason) {
                // A failed category request shows the empty state, not the error state used for a
                // failed song request.
                showEmptyOnUi();
            }

            @Override
            public void onSuccess(List<YTRelateCategory> ytRelateCategories) {
                postArtists(ytRelateCategories);
            }
        });
    }

    private void onRelatedLoadSuccess(List<YTRelateCategory> categories) {
        // Loading is dismissed first, so it goes away whether the list is empty, renders, or
        // throws.
        hideLoading();
        if (CollectionUtils.isEmpty(categories)) {
            showEmptyOnUi();
            return;
        }
        // A failure while building views is logged and swallowed; views added before it stay in
        // the container.
        try {
            renderCategories(categories);
        } catch (Exception e) {
            SLogger.e("onLoadRelateSuccess error", e);
        }
    }

    private void renderCategories(List<YTRelateCategory> categories) {
        if (relatedContainer == null) {
            return;
        }
        // Cleared first so that a new load replaces the previous categories rather than stacking
        // on them.
        relatedContainer.removeAllViews();
        // The album title is found over the whole list before the loop, so a type-5 category
        // placed before the type-3 one still gets it.
        String albumName = findAlbumTitle(categories);
        for (YTRelateCategory category : categories) {
            View child = createCategoryView(category, albumName);
            // A category with an unhandled type gives null and is skipped.
            if (child != null) {
                relatedContainer.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private String findAlbumTitle(List<YTRelateCategory> categories) {
        // Returns the first type-3 category's title, or null when there is none; that value
        // becomes the artist name in a type-5 about view.
        for (YTRelateCategory category : categories) {
            if (category.categoryType == 3) {
                return category.title;
            }
        }
        return null;
    }

    private View createCategoryView(YTRelateCategory category, String defaultTitle) {
        // Types 2, 4 and 5 set the title text size to 18, while types 1 and 3 keep the view's own
        // size; any other type yields null.
        if (category.categoryType == 1) {
            YTMRelateSongsView view = new YTMRelateSongsView(getContext());
            view.update(category);
            return view;
        }
        if (category.categoryType == 4) {
            YTMRelateSimilarView view = new YTMRelateSimilarView(getContext());
            view.update(category);
            view.setTitleTextSize(18);
            return view;
        }
        if (category.categoryType == 2) {
            YTMArtistPlaylistView view = new YTMArtistPlaylistView(getContext());
            view.update(toArtistCategory(category));
            view.setTitleTextSize(18);
            return view;
        }
        if (category.categoryType == 3) {
            YTMRelateAlbumView view = new YTMRelateAlbumView(getContext());
            view.update(category);
            return view;
        }
        if (category.categoryType == 5) {
            YTMArtistAboutView view = new YTMArtistAboutView(getContext());
            // The about view gets an artist built here: its name is the album title passed in,
            // null when absent, and its description is the category's extra.
            YTMArtist artist = new YTMArtist();
            artist.name = defaultTitle;
            artist.description = category.getExtra("description");
            view.update(artist);
            view.setTitleTextSize(18);
            return view;
        }
        return null;
    }

    private YTMArtist.ACategory toArtistCategory(YTRelateCategory category) {
        // Adapts a category for the playlist view: it copies the title, passes the same items list
        // reference, and fixes the item type to playlist.
        YTMArtist.ACategory artistCategory = new YTMArtist.ACategory();
        artistCategory.title = category.title;
        artistCategory.itemType = YTMItem.YTMItemType.PLAYLIST;
        artistCategory.itemList = category.items;
        return artistCategory;
    }

    /**
     * Runs through runOnUiThread and does the same work as hideLoading.
     */
    private void hideLoadingOnMain() {
        hideLoading();
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    private void showErrorOnMain() {
        // Posts to the UI thread so that it can be called from request callbacks.
        ThreadUtils.runOnUiThread(this::showErrorState);
    }

    private void showEmptyOnUi() {
        ThreadUtils.runOnUiThread(this::showEmptyOnMain);
    }

    private void showEmptyOnMain() {
        if (statusView != null) {
            statusView.showEmpty();
        }
    }

    private void showErrorState() {
        if (statusView != null) {
            statusView.showError();
        }
    }

    private void showEmptyState() {
        if (statusView != null) {
            statusView.showEmpty();
        }
    }
}
