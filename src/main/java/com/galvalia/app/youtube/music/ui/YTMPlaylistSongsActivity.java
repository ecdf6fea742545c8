/*
 * Shows the songs of one YouTube Music playlist or album, passed in the launching intent, under a
 * collapsing header. onCreate binds the views, wires the toolbar, header colour, retry and
 * song-tap callbacks, and then starts the first load. loadSongs asks MusicApiHelper for a page,
 * and the listener hands the result to showPage. showPage moves to the UI thread, where updatePage
 * fills the adapter and header and clears the loading state. The playlist field is set once in
 * onCreate, and every later callback reads it.
 */
package com.galvalia.app.youtube.music.ui;

import com.elrelor.R;

import app.base.ToolbarBaseActivity;
import app.ui.adapter.SongListAdapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTMPlaylistHeaderView;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.galvalia.music.base.util.MusicApiHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import offline.OfflineTrackSource;

import java.util.ArrayList;

public class YTMPlaylistSongsActivity extends ToolbarBaseActivity {

    private RecyclerViewForEmpty recyclerView;
    private YTMPlaylistHeaderView headerView;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private MusicStatusView statusView;

    private SongListAdapter adapter;
    private YTMPlaylist playlist;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ytm_playlist_songs);
        initComp();

        // A missing extra closes the screen before the adapter exists, which is why onDestroy
        // checks the adapter for null.
        playlist = (YTMPlaylist) getIntent().getSerializableExtra("YTMPlaylist");
        if (playlist == null) {
            finish();
            return;
        }

        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.inflateMenu(R.menu.menu_music_search);
        // The search item is always inflated, but the config decides whether it can be seen.
        toolbar.getMenu().findItem(R.id.menu_item_search).setVisible(Framework.getConfig().supportYTMSearch());
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        // Show the playlist name as title only while the app bar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Tracks whether the title is currently shown, so the blank title is set only once per
            // transition rather than on every scroll offset.
            boolean shown = true;
            // The range is cached on the first callback. The offset runs from 0 (expanded) down to
            // minus the range (collapsed), so with a range of 300 an offset of -300 sums to 0 and
            // means fully collapsed.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(playlist.name);
                    shown = true;
                } else if (shown) {
                    collapsingToolbar.setTitle(" ");
                    shown = false;
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new SongListAdapter(this, new ArrayList<>());
        // Rows respond to taps only when the API parameters are available at creation time.
        adapter.setInteractive(YTMApiParams.get().isAvailable());
        // Track numbers are shown only for albums.
        adapter.setShowIndex(playlist.isAlbum);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(this::onSongSelected);
        headerView.setOnMainColorChangedListener(this::applyMainColor);
        statusView.setOnRetryListener(this::onRetry);
        // Passing true marks the first page, so loading and error states go through the status
        // view.
        loadSongs(true);
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Lets the adapter release what it attached to the list before the activity goes away.
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        super.onDestroy();
    }

    /**
     * Every menu item opens search, since the inflated menu only offers the search entry.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        MusicUtils.openSearch(this);
        return true;
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * The tapped item is not used; the whole playlist is recorded as the playback source.
     */
    private void onSongSelected(MusicItemInfo info) {
        OfflineTrackSource.setPlaylistSource(Framework.getContext(), playlist.convert2PlaylistInfo());
    }

    private void applyMainColor(int color, Bitmap bitmap) {
        headerView.setBackground(PaletteUtils.createTopGradient(color));
    }

    private void initComp() {
        recyclerView = findViewById(R.id.playlist_recycler_view);
        headerView = findViewById(R.id.header_view);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar_);
        appBarLayout = findViewById(R.id.app_bar_layout);
        statusView = findViewById(R.id.status_view);
    }

    private void onRetry() {
        loadSongs(true);
    }

    /**
     * Only the first page drives the status view: loading is shown here, and an error is shown
     * only when isPageInit is true, so failures on later pages leave the current list alone.
     */
    private void loadSongs(boolean isPageInit) {
        if (isPageInit) {
            showLoading();
        }

        SLogger.d("Start to load more data - playlist songs");
        // The null argument asks for a page with no continuation; the listener may be called off
        // the main thread, which is why both paths post back to the UI thread.
        MusicApiHelper.loadPlaylistPage(playlist, null, new YTReqListener() {

            @Override
            public void onSuccess(Object result) {
                onPageData((YTPageData) result);
            }

            @Override
            public void onError(String errorTitle, int errorCode, String errorMessage) {
                if (isPageInit) {
                    ThreadUtils.runOnUiThread(() -> showError());
                }
            }

            private void showError() {
                if (statusView != null) {
                    statusView.showError();
                }
            }

            private void onPageData(YTPageData result) {
                showPage(result, isPageInit);
            }
        });
    }

    private void showPage(YTPageData result, boolean isPageInit) {
        ThreadUtils.runOnUiThread(() -> updatePage(isPageInit, result));
    }

    private void updatePage(boolean isPageInit, YTPageData result) {
        // The response can arrive after the activity has closed, so view updates are skipped in
        // that case.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        if (isPageInit) {
            adapter.replaceItems(result.data);
        } else {
            adapter.appendItems(result.data);
        }

        if (isPageInit) {
            // The header is built from the adapter's full item list once it has been replaced, so
            // it reflects exactly what the first page loaded.
            headerView.updateInfo(playlist, adapter.getItems());
        }

        String playlistTitle = playlist.name;
        if (playlist.isAlbum) {
            // Albums get a combined title from the album_duo format, with the album label first
            // and the playlist name second.
            playlistTitle = getString(R.string.album_duo, getString(R.string.yt_music_album), playlistTitle);
        }

        adapter.setPlaylistId(playlistTitle);
        dismissLoading();
    }

    private void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    private void dismissLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }
}
