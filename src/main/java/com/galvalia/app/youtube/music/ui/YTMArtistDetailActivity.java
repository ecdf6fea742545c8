/*
 * Shows one artist's page from an ArtistInfo passed in the intent, finishing at once when it is
 * missing. Each load runs two jobs side by side: locally stored songs for the artist are read on a
 * background task, and the artist detail is requested through MusicApiHelper. When the detail
 * arrives, the title, header, about section and one view per non-empty category are rebuilt. The
 * status view shows loading and error, and its retry repeats the same load. A new intent with a
 * different artist reloads in place, and sharing needs a loaded artist whose song category has a
 * more action.
 */
package com.galvalia.app.youtube.music.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.base.ToolbarBaseActivity;
import resources.TransitionAnims;
import music.LayoutIds;
import music.MenuIds;
import music.ResourceIds;
import music.StringRes;
import toast.ToastUtils;

import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTMArtistAboutView;
import com.galvalia.app.youtube.music.ui.view.YTMArtistHeaderView;
import com.galvalia.app.youtube.music.ui.view.YTMArtistPlaylistView;
import com.galvalia.app.youtube.music.ui.view.YTMArtistSimilarView;
import com.galvalia.app.youtube.music.ui.view.YTMArtistTopSongsView;
import com.galvalia.music.base.share.ArtistShareProvider;
import com.galvalia.music.base.ui.SharePlaylistActivity;
import com.galvalia.music.base.ui.view.LibrarySongView;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.galvalia.music.base.util.MusicApiHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class YTMArtistDetailActivity extends ToolbarBaseActivity {
    private CollapsingToolbarLayout collapsingToolbar;

    private YTMArtistHeaderView headerView;

    private YTMArtistAboutView aboutView;

    /**
     * Key for every request on this screen; onNewIntent replaces it, and the share extras read its
     * name and avatar.
     */
    private ArtistInfo artistInfo;
    /**
     * Stays null until the first detail result is shown, so shareTopSongs does nothing before
     * then.
     */
    private YTMArtist artist;
    private MusicStatusView statusView;
    private Toolbar toolbar2;
    private LibrarySongView songsView;
    /**
     * Holds the category views; showArtist clears it and fills it again on every result.
     */
    private ViewGroup container;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.youtube_artist_detail);

        // Views are bound before the extra is checked, so an early finish still leaves the fields
        // set.
        bindViews();
        artistInfo = (ArtistInfo) getIntent().getSerializableExtra("artistInfo");
        if (artistInfo == null) {
            finish();
            return;
        }

        // The toolbar becomes the action bar, so the menu inflated in onCreateOptionsMenu and the
        // up arrow appear on it.
        setSupportActionBar(toolbar2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar2.setNavigationOnClickListener(this::onBackClicked);
        statusView.setOnRetryListener(this::onRetry);
        refreshArtist();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.ytm_artist_more, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ArtistInfo info = (ArtistInfo) intent.getSerializableExtra("artistInfo");
        // A null extra or an equal artist is ignored, so relaunching the same artist keeps the
        // page already shown.
        if (info != null && !info.equals(this.artistInfo)) {
            this.artistInfo = info;
            refreshArtist();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.search) {
            MusicUtils.openSearch(this);
        } else if (item.getItemId() == ResourceIds.more_share) {
            shareTopSongs();
        }
        // Every item is reported as handled, including ids that match neither branch.
        return true;
    }

    private void bindViews() {
        songsView = findViewById(ResourceIds.local_songs);
        container = findViewById(ResourceIds.container);
        toolbar2 = findViewById(ResourceIds.toolbar2);
        collapsingToolbar = findViewById(ResourceIds.collapsing_toolbar);
        headerView = findViewById(ResourceIds.header_view);
        aboutView = findViewById(ResourceIds.about_view);
        statusView = findViewById(ResourceIds.status_view);
    }

    /**
     * Returns null for an empty or missing list so showArtist skips that category. SONG, ARTIST
     * and VIDEO each get their own view, and any other type falls through to the playlist view.
     */
    private View createCategoryView(YTMArtist.ACategory category) {
        if (CollectionUtils.isEmpty(category.itemList)) {
            return null;
        }

        if (category.itemType == YTMItem.YTMItemType.SONG) {
            YTMArtistTopSongsView topSongsView = new YTMArtistTopSongsView(this);
            topSongsView.update(category);
            return topSongsView;
        } else if (category.itemType == YTMItem.YTMItemType.ARTIST) {
            YTMArtistSimilarView similarView = new YTMArtistSimilarView(this);
            similarView.update(category);
            return similarView;
        } else if (category.itemType == YTMItem.YTMItemType.VIDEO) {
            YTMArtistVideoView videoView = new YTMArtistVideoView(this);
            videoView.update(category);
            return videoView;
        } else {
            YTMArtistPlaylistView playlistView = new YTMArtistPlaylistView(this);
            playlistView.update(category);
            return playlistView;
        }
    }

    private void hideLoading() {
        if (this.statusView != null) {
            this.statusView.dismissLoading();
        }
    }

    private void updateSongs(List<MusicItemInfo> items) {
        songsView.updateData(items);
    }

    /**
     * Runs on the executor started by startLocalLoad; the database is queried by thirdArtistId
     * with an empty third argument, and only the list update is posted to the UI thread.
     */
    private void loadLocalSongs() {
        List<MusicItemInfo> items = MusicDbHelper.getArtistItems(getContext(),
                artistInfo.thirdArtistId, "");
        ThreadUtils.runOnUiThread(() -> {
            updateSongs(items);
        });
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onRetry() {
        loadArtist();
    }

    /**
     * Local songs and network detail load in parallel. Both callbacks post to the UI thread
     * because they may arrive on another thread. On error only the status view changes, so earlier
     * content stays.
     */
    private void loadArtist() {
        startLocalLoad();
        showLoading();
        MusicApiHelper.loadArtistDetailAsync(this.artistInfo, new YTReqListener<YTMArtist>() {
            @Override
            public void onSuccess(YTMArtist result) {
                ThreadUtils.runOnUiThread(() -> {
                    applyArtistResult(result);
                });
            }

            @Override
            public void onError(String msg, int code, String errorJson) {
                ThreadUtils.runOnUiThread(() -> {
                    showStatusError();
                });
            }

            private void showStatusError() {
                if (statusView != null) {
                    statusView.showError();
                }
            }

            private void applyArtistResult(YTMArtist result) {
                showArtist(result);
            }
        });
    }

    private void startLocalLoad() {
        TaskExecutor.execute(YTMArtistDetailActivity.this::loadLocalSongs, true);
    }

    /**
     * The result can come back after the activity has finished; updating views then is skipped.
     */
    private void showArtist(YTMArtist artist) {
        if (!ThreadUtils.isActivityAlive(this)) {
            // not in good state
            return;
        }

        this.artist = artist;

        collapsingToolbar.setTitle(artist.name);
        headerView.updateUI(artist);
        aboutView.update(artist);

        // Clearing first makes a retry or a new artist replace the old sections instead of adding
        // to them.
        container.removeAllViews();
        for (YTMArtist.ACategory category : artist.categoryList) {
            View categoryView = createCategoryView(category);
            if (categoryView != null) {
                container.addView(categoryView, new LinearLayout.LayoutParams(MATCH_PARENT,
                        WRAP_CONTENT));
            }
        }
        hideLoading();

    }

    /**
     * Uses the first SONG category in list order. If there is none, or it has no more action, a
     * failure toast is shown. The artwork and title come from artistInfo, not from the loaded
     * artist.
     */
    private void shareTopSongs() {
        if (artist == null) {
            return;
        }

        YTMArtist.ACategory category = null;
        for (YTMArtist.ACategory c : artist.categoryList) {
            if (c.itemType == YTMItem.YTMItemType.SONG) {
                category = c;
                break;
            }
        }

        if (category == null || category.moreAction == null) {
            ToastUtils.makeText(Framework.getContext(), StringRes.send_failed_list).show();
            return;
        }

        Intent intent = new Intent(getContext(), SharePlaylistActivity.class);
        intent.putExtra("artworkUrl", artistInfo.avatarUrl);
        intent.putExtra("title", artistInfo.name);
        intent.putExtra("shareProvider", new ArtistShareProvider(artistInfo, category.moreAction));
        startActivity(intent);
        // Plays the enter animation for the share screen and no exit animation for this one.
        overridePendingTransition(TransitionAnims.enterAnim, 0);
    }

    private void showLoading() {
        if (this.statusView != null) {
            this.statusView.showLoading();
        }
    }

    /**
     * Sets the title from the passed-in name at once; showArtist later replaces it with the loaded
     * name.
     */
    private void refreshArtist() {
        collapsingToolbar.setTitle(artistInfo.name);
        loadArtist();
    }
}
