/*
 * Shows the songs of one playlist received in the intent and keeps that list current. Every load
 * goes through loadSongs: a TaskExecutor task asks the provider registered for the playlist type
 * for the items, then the result is handed to onSongsLoaded on the UI thread, which fills the
 * adapter, updates songCount and tells the header. Loads are started at creation, on a sort change
 * from the header, from updatePlaylist when the order type differs, and from content-change
 * notifications registered in onCreate. The field playlistInfo is shared by the loader, header,
 * empty view, search and share paths, and the registrations made in onCreate are undone in
 * onDestroy.
 */
package com.galvalia.music.base.ui;

import app.playlist.provider.PlaylistProvider;
import app.playlist.provider.PlaylistProviderRegistry;

import resources.AnimIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.MenuIds;
import app.resources.StringIds;
import resources.ViewIds;

import app.ui.adapter.SongListAdapter;

import app.base.ToolbarBaseActivity;

import player.PlaybackStateListener;

import offline.OfflineTrackSource;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.share.SelfPlaylistShareProvider;
import com.galvalia.music.base.ui.view.PlaylistHeaderView;
import com.galvalia.music.base.util.PaletteUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.download.engine.db.PlaylistContract;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

public class SelfPlaylistSongsActivity extends ToolbarBaseActivity implements PlaybackStateListener {
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingContainer;
    private Toolbar toolbar;
    protected PlaylistHeaderView headerView;
    private SongListAdapter songsAdapter;
    private PlayListInfo playlistInfo;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private LinearLayoutManager layoutManager;
    /**
     * Held in one field so that unregister in onDestroy receives the same object that register got
     * in onCreate.
     */
    private Runnable refreshRunnable = SelfPlaylistSongsActivity.this::refreshSongs;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Compares the order types before the field is replaced, so the comparison is between the old
     * and the new playlist. A change in name or cover only updates the header; only a new order
     * type reloads the list, with the spinner. Needs playlistInfo to be non-null, which onCreate
     * guarantees.
     */
    public void updatePlaylist(PlayListInfo newInfo) {
        boolean sortByChanged = newInfo.orderType != playlistInfo.orderType;
        playlistInfo = newInfo;
        headerView.updateInfo(newInfo);
        if (sortByChanged) {
            loadSongs(true);
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * Static accessor read by the anonymous offset listener in onCreate to reach the toolbar
     * layout.
     */
    static CollapsingToolbarLayout getCollapsingToolbarLayout(SelfPlaylistSongsActivity activity) {
        return activity.collapsingToolbar;
    }

    /**
     * Static accessor read by the anonymous offset listener in onCreate to get the current
     * playlist name.
     */
    static PlayListInfo getPlaylistInfo(SelfPlaylistSongsActivity activity) {
        return activity.playlistInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutSelfPlaylistSongs);
        // With no playlist the activity finishes before any view or listener is set up. Every
        // later method therefore assumes playlistInfo is non-null.
        playlistInfo = (PlayListInfo) getIntent().getSerializableExtra("playListInfo");
        if (playlistInfo == null) {
            finish();
            return;
        }

        initViews();
        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.inflateMenu(MenuIds.selfPlaylistMenu);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        // Shows the playlist name only while the app bar is fully collapsed. scrollRange is read
        // on the first callback. For example, with a range of 300, an offset of -300 gives 300 +
        // -300 = 0 and sets the name; an offset of -120 gives 180 and blanks the title. isShow
        // makes the blanking happen once, not on every scroll step.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    getCollapsingToolbarLayout(SelfPlaylistSongsActivity.this).setTitle(getPlaylistInfo(SelfPlaylistSongsActivity.this).name);
                    isShow = true;
                } else if (isShow) {
                    getCollapsingToolbarLayout(SelfPlaylistSongsActivity.this).setTitle(" ");
                    isShow = false;
                }
            }
        });

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        songsAdapter = new SongListAdapter(this, new ArrayList<>());
        // The play-count column is shown only for the most-played list.
        songsAdapter.setShowPlayCount(playlistInfo.playListType == PlayListType.MOST_PLAYED);
        if (playlistInfo.isVideoPlaylist()) {
            songsAdapter.setLineMode(0);
        }
        songsAdapter.setPlaylistId(playlistInfo.name);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(songsAdapter);

        songsAdapter.setActionListener(this::onSongItemClick);

        // The two favorite types get fixed backgrounds here, and onMainColorChanged skips those
        // same types so the gradient never replaces them.
        headerView.setOnMainColorChangedListener(this::onMainColorChanged);
        if (playlistInfo.playListType == PlayListType.FAVORITE_VIDEO) {
            headerView.setBackgroundResource(DrawableIds.favoriteVideoBackground);
        } else if (playlistInfo.playListType == PlayListType.FAVORITE_MUSIC) {
            headerView.setBackgroundResource(DrawableIds.favoriteMusicBackground);
        }
        headerView.updateInfo(playlistInfo);
        headerView.setOnSortByChangeListener(this::onSortByChanged);
        // First load, with the loading view shown.
        loadSongs(true);

        MediaPlayer.getInstance().addPlayerListener(this);

        // Any change under the music or playlist content URIs runs refreshSongs, which reloads
        // without the loading view.
        ListenerRegistry.getInstance().register(this, refreshRunnable, 200L, MusicContract.CONTENT_URI, PlaylistContract.CONTENT_URI);
    }

    @Override
    protected void onDestroy() {
        // songsAdapter is still null when onCreate finished early for a missing playlist, hence
        // the check below.
        super.onDestroy();

        MediaPlayer.getInstance().removePlayerListener(this);
        ListenerRegistry.getInstance().unregister(this, refreshRunnable);

        if (songsAdapter != null) {
            songsAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
        loadingContainer = findViewById(ViewIds.loadingView);
        headerView = findViewById(ViewIds.headerView);
        toolbar = findViewById(ViewIds.toolbar);
        collapsingToolbar = findViewById(ViewIds.collapsingToolbar);
        appBar = findViewById(ViewIds.appBar);
    }

    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    private PlaylistProvider createSongLoader() {
        return PlaylistProviderRegistry.forType(playlistInfo.playListType);
    }

    /**
     * The action depends on the media type: type 1 opens the video picker, any other value the
     * song picker. The intent carries the playlist and is limited to this app's package.
     */
    private void onAddSongsClick(View view) {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".action.playlist.song.add");
        if (playlistInfo.playlistMediaType == 1) {
            intent.setAction(getPackageName() + ".action.playlist.video.add");
        }
        intent.putExtra("playlistInfo", playlistInfo);
        intent.setPackage(Framework.getContext().getPackageName());
        ThreadUtils.startActivitySafely(getContext(), intent);
    }

    /**
     * A load can finish after the activity is gone, so the result is dropped in that case. The
     * empty view is built once, on the first result, because its layout depends on playlistInfo.
     * The loading view is hidden only by a load that showed it. songCount is taken from the
     * adapter after the replace, so it matches what is displayed.
     */
    private void onSongsLoaded(boolean showLoading, List songs) {
        if (!ThreadUtils.isActivityAlive(this)) {
            return;
        }

        if (!recyclerView.hasSetEmptyView()) {
            recyclerView.setEmptyView(createEmptyView());
        }
        if (showLoading) {
            hideLoading();
        }

        songsAdapter.replaceItems(songs);
        playlistInfo.songCount = songsAdapter.getItems().size();
        headerView.onLoadSongsCompleted(songsAdapter.getItems());
    }

    /**
     * Runs on the executor thread. The provider call happens here, off the UI thread.
     */
    private void loadSongsAsync(boolean showLoading) {
        List allSongs = loadSongList();
        // The loaded list is shown on the main thread, as the views require.
        ThreadUtils.runOnUiThread(() -> {
            onSongsLoaded(showLoading, allSongs);
        });
    }

    /**
     * Used by the content-change registration. It passes false so that background refreshes don't
     * flash the loading view.
     */
    private void refreshSongs() {
        loadSongs(false);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Returns true for every item, so the click counts as handled even when it matches neither
     * action.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == ViewIds.actionSearch) {
            openSearch();
        } else if (item.getItemId() == ViewIds.actionShare) {
            sharePlaylist();
        }
        return true;
    }

    /**
     * Records this playlist as the source for offline playback. The clicked item itself is not
     * used.
     */
    private void onSongItemClick(MusicItemInfo model) {
        OfflineTrackSource.setPlaylistSource(Framework.getContext(), playlistInfo);
    }

    /**
     * Turns the header's extracted main color into a top gradient, except for the favorite
     * playlists, whose fixed backgrounds set in onCreate stay.
     */
    private void onMainColorChanged(int color, Bitmap originBitmap) {
        PlayListType playListType = playlistInfo.playListType;
        if (playListType != PlayListType.FAVORITE_VIDEO && playListType != PlayListType.FAVORITE_MUSIC) {
            headerView.setBackground(PaletteUtils.createTopGradient(color));
        }
    }

    private void onSortByChanged(int sortBy) {
        loadSongs(true);
    }

    /**
     * Protected so a subclass can supply a different list. The base version asks the provider
     * registered for the playlist type.
     */
    protected List loadSongList() {
        return createSongLoader().loadItems(this, playlistInfo, 0);
    }

    /**
     * Picks the layout in order: favorite music first, then media type 1 (video), else the generic
     * empty playlist. The add button is looked up with a null check because a layout may not
     * contain it. It is hidden for the most-played list, whose contents come from play history
     * rather than from manual adds.
     */
    protected View createEmptyView() {
        int emptyViewRes = LayoutIds.layoutEmptyPlaylist;
        if (playlistInfo.playListType == PlayListType.FAVORITE_MUSIC) {
            emptyViewRes = LayoutIds.layoutEmptyFavoriteMusic;
        } else if (playlistInfo.playlistMediaType == 1) {
            emptyViewRes = LayoutIds.layoutEmptyVideoPlaylist;
        }
        View emptyView = LayoutInflater.from(this).inflate(emptyViewRes, null);
        View addSongsButton = emptyView.findViewById(ViewIds.addSongsButton);
        if (addSongsButton != null) {
            addSongsButton.setVisibility(playlistInfo.playListType != PlayListType.MOST_PLAYED ? View.VISIBLE : View.GONE);
            addSongsButton.setOnClickListener(this::onAddSongsClick);
        }
        return emptyView;
    }

    /**
     * Shows the loading view first when asked, then does the loading on the executor. The same
     * flag travels to onSongsLoaded so the view is hidden by the same load.
     */
    private void loadSongs(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        TaskExecutor.execute(() -> {
            loadSongsAsync(showLoading);
        }, true);
    }

    /**
     * The current items are handed to the search screen through ObjectCache under "searchSource",
     * not through the intent.
     */
    private void openSearch() {
        ObjectCache.putCachedObject("searchSource", songsAdapter.getItems());
        Intent intent = new Intent(this, LibMediaSearchActivity.class);
        intent.putExtra("hint", getString(StringIds.searchHint));
        startActivity(intent);
    }

    /**
     * Does nothing for an empty list. Otherwise the share screen gets the title, the artwork URL
     * and a provider built from the playlist and its items. The enter animation here pairs with
     * the exit animation that SharePlaylistActivity plays in finish.
     */
    private void sharePlaylist() {
        if (CollectionUtils.isEmpty(songsAdapter.getItems())) {
            return;
        }

        Intent intent = new Intent(getContext(), SharePlaylistActivity.class);
        intent.putExtra("artworkUrl", playlistInfo.getArtworkUrl());
        intent.putExtra("title", playlistInfo.name);
        intent.putExtra("shareProvider", new SelfPlaylistShareProvider(playlistInfo, songsAdapter.getItems()));
        startActivity(intent);
        overridePendingTransition(AnimIds.enterAnim, 0);
    }

    /**
     * The playback callbacks for play, stop, pause, completion and close redraw the whole list so
     * that the rows can show the new player state. Progress, loading, error and audio-focus events
     * leave the list unchanged.
     */
    @Override
    public void onPlay(MusicItemInfo item) {
        songsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop(MusicItemInfo item) {
        songsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause(MusicItemInfo item) {
        songsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayCompleted(MusicItemInfo item, boolean isLast) {
        songsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayProgress(BaseSourceInfo source, int position, int duration, int bufferPercentage) {

    }

    @Override
    public void onLoadingStatusChanged(boolean isLoading) {

    }

    @Override
    public void onClose() {
        songsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorEvent(int errorCode) {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }
}
