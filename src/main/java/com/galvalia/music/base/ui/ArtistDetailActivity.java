/*
 * Shows an artist's page from the ArtistInfo passed as the "artistInfo" extra, and closes at once
 * if the extra is missing. onCreate starts three loads. The avatar load comes first. Local songs
 * come from MusicDbHelper on a TaskExecutor task. Remote relation data (top songs, albums,
 * playlists, single albums and description) comes from ArtistApi.getArtistViews. Each result is
 * handed to the UI thread and fed to its section view, with static helpers letting the anonymous
 * listeners reach private members. The loading view covers only the remote load and is hidden by
 * its success or error path.
 */
package com.galvalia.music.base.ui;

import com.bumptech.glide.request.target.Target;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import api.ArtistApi;
import app.base.ToolbarBaseActivity;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import toast.ToastUtils;

import com.galvalia.music.base.thirdapi.ArtistViewsInfo;
import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.ui.view.ArtistAboutView;
import com.galvalia.music.base.ui.view.ArtistAlbumsView;
import com.galvalia.music.base.ui.view.ArtistPlaylistView;
import com.galvalia.music.base.ui.view.ArtistSingleAlbumView;
import com.galvalia.music.base.ui.view.ArtistTopSongsView;
import com.galvalia.music.base.ui.view.LibrarySongView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DrawableUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class ArtistDetailActivity extends ToolbarBaseActivity {
    private ArtistInfo artistInfo;
    private ViewGroup loadingLayout;
    private ImageView avatarView;
    private View backgroundView;
    private CollapsingToolbarLayout collapsingToolbar;

    private Toolbar toolbar;
    private LibrarySongView songView;
    private ArtistTopSongsView topSongsView;
    private ArtistAlbumsView albumsView;
    private ArtistPlaylistView playlistView;
    private ArtistSingleAlbumView singleAlbumView;
    private ArtistAboutView aboutView;
    /**
     * Counts avatar load failures for the whole activity and is never reset, so the retry limit
     * covers all avatar attempts together.
     */
    private int avatarRetries;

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
        setContentView(LayoutIds.activityArtistDetail);
        initViews();
        setSupportActionBar(toolbar);
        // getSupportActionBar() has a value here because the toolbar was just set as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        // Every loader below dereferences artistInfo. A null extra therefore finishes before any
        // request, and the return stops the rest of onCreate.
        artistInfo = (ArtistInfo) getIntent().getSerializableExtra("artistInfo");
        if (artistInfo == null) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(artistInfo.name)) {
            collapsingToolbar.setTitle(artistInfo.name);
        }
        backgroundView.setBackground(DrawableUtils.createGradient(Color.BLACK, 1, 80));
        loadAvatar();
        loadDetails();
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return false;
    }

    private void initViews() {
        avatarView = findViewById(ViewIds.avatarImage);
        songView = findViewById(ViewIds.librarySongView);
        topSongsView = findViewById(ViewIds.topSongsView);
        albumsView = findViewById(ViewIds.albumsView);
        playlistView = findViewById(ViewIds.playlistView);
        singleAlbumView = findViewById(ViewIds.singleAlbumView);
        aboutView = findViewById(ViewIds.aboutView);
        toolbar = findViewById(ViewIds.toolbar);
        collapsingToolbar = findViewById(ViewIds.collapsingToolbar);
        backgroundView = findViewById(ViewIds.maskView);
        loadingLayout = findViewById(ViewIds.loadingView);
    }

    private void showLoadingView() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each static helper below only forwards to the matching instance method or field, for use
     * from the anonymous listeners.
     */
    private static void hideLoadingState(ArtistDetailActivity artistDetailActivity) {
        artistDetailActivity.hideLoadingView();
    }

    private void showSongs(List list) {
        songView.updateData(list);
    }

    private static void showTopSongs(ArtistDetailActivity artistDetailActivity, List list) {
        artistDetailActivity.updateTopSongs(list);
    }

    private static void showAlbums(ArtistDetailActivity artistDetailActivity, List list) {
        artistDetailActivity.updateAlbums(list);
    }

    private static void showSingleAlbums(ArtistDetailActivity artistDetailActivity, List list) {
        artistDetailActivity.updateSingleAlbums(list);
    }

    private static void showPlaylists(ArtistDetailActivity artistDetailActivity, List list) {
        artistDetailActivity.updatePlaylists(list);
    }

    private static void showDescription(ArtistDetailActivity artistDetailActivity, String description) {
        artistDetailActivity.updateDescription(description);
    }

    private static ArtistTopSongsView getTopSongsView(ArtistDetailActivity artistDetailActivity) {
        return artistDetailActivity.topSongsView;
    }

    private static void reloadAvatar(ArtistDetailActivity artistDetailActivity) {
        artistDetailActivity.loadAvatar();
    }

    private static void showAvatarUrl(ArtistDetailActivity artistDetailActivity, String avatarUrl) {
        artistDetailActivity.loadAvatarImage(avatarUrl);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void loadDetails() {
        // Local and remote loads run in parallel; showSongs never touches the loading view, so it
        // tracks only the remote request.
        startLocalLoad();
        showLoadingView();
        fetchArtistRelations(artistInfo.thirdArtistId);
    }

    private void startLocalLoad() {
        TaskExecutor.execute(this::loadLocalSongs, true);
    }

    private void loadLocalSongs() {
        // Runs on the worker thread and matches database items by both the third-party artist id
        // and the name.
        List items = MusicDbHelper.getArtistItems(getContext(),
                artistInfo.thirdArtistId, artistInfo.name);
        ThreadUtils.runOnUiThread(() -> showSongs(items));
    }

    private void fetchArtistRelations(String artistId) {
        ArtistApi.getArtistViews(artistId, new TApiListener<ArtistViewsInfo>() {
            @Override
            public void onSuccess(ArtistViewsInfo viewsInfo) {
                ThreadUtils.runOnUiThread(() -> applyInfo(viewsInfo));
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                ThreadUtils.runOnUiThread(() -> showLoadError());
                // Logged on the callback thread, apart from the UI work posted above.
                SLogger.eu("load artist relation info error", "errorMessage", errorMessage);
            }

            private void showLoadError() {
                // Both callbacks bail out when the activity is no longer alive, leaving views and
                // loading state untouched.
                if (getTopSongsView(ArtistDetailActivity.this) == null || !ThreadUtils.isActivityAlive(ArtistDetailActivity.this)) {
                    return;
                }
                hideLoadingState(ArtistDetailActivity.this);
                ToastUtils.makeText(Framework.getContext(), StringIds.loadFailed).show();
            }

            private void applyInfo(ArtistViewsInfo viewsInfo) {
                if (getTopSongsView(ArtistDetailActivity.this) == null || !ThreadUtils.isActivityAlive(ArtistDetailActivity.this)) {
                    return;
                }
                // Fills each section in turn, and only then hides the loading view.
                showTopSongs(ArtistDetailActivity.this, viewsInfo.topSongModelList);
                showAlbums(ArtistDetailActivity.this, viewsInfo.featureAlbumInfoList);
                showPlaylists(ArtistDetailActivity.this, viewsInfo.playlistInfoList);
                showSingleAlbums(ArtistDetailActivity.this, viewsInfo.singleAlbumInfoList);
                showDescription(ArtistDetailActivity.this, viewsInfo.description);
                hideLoadingState(ArtistDetailActivity.this);
            }
        });
    }

    private void updateTopSongs(List infos) {
        // Top songs and the about text also receive artistInfo; albums receive only the
        // third-party artist id.
        topSongsView.updateData(artistInfo, infos);
    }

    private void updateAlbums(List infos) {
        albumsView.updateData(artistInfo.thirdArtistId, infos);
    }

    private void updateSingleAlbums(List infos) {
        singleAlbumView.updateData(infos);
    }

    private void updatePlaylists(List infos) {
        playlistView.updateData(infos);
    }

    private void updateDescription(String desc) {
        aboutView.updateDescription(desc, artistInfo);
    }

    // Non-YouTube artists without an avatar URL fetch it from the artist API first.
    private void loadAvatar() {
        // Three cases apply. A non-YouTube artist with no URL queries the API. An artist of any
        // source with a URL loads it directly. A YouTube artist with no URL loads no image.
        if (!"youtube".equals(artistInfo.apiSource) &&
                TextUtils.isEmpty(artistInfo.avatarUrl)) {
            ArtistApi.getArtistInfo(artistInfo.thirdArtistId, new TApiListener<ArtistInfo>() {
                @Override
                public void onSuccess(ArtistInfo result) {
                    // A result without an avatar URL ends the attempt, and nothing retries it.
                    if (TextUtils.isEmpty(result.avatarUrl)) {
                        return;
                    }

                    ThreadUtils.runOnUiThread(() -> showAvatar(result));
                }

                // API errors are ignored here, so the avatar stays as it was.
                @Override
                public void onError(String requestId, int errorCode, String errorMessage) {

                }

                private void showAvatar(ArtistInfo result) {
                    showAvatarUrl(ArtistDetailActivity.this, result.avatarUrl);
                }
            });
        } else if (!TextUtils.isEmpty(artistInfo.avatarUrl)) {
            loadAvatarImage(artistInfo.avatarUrl);
        }
    }

    private void loadAvatarImage(String avatarUrl) {
        // The default avatar placeholder shows until the image arrives.
        Glide.with(Framework.getContext())
                .load(avatarUrl)
                .placeholder(DrawableIds.defaultAvatar)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e,
                                                Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failure calls loadAvatar again after 200 ms, up to three times, while
                        // the activity is alive. For artists without a stored URL, that repeats the
                        // API lookup.
                        if (avatarRetries++ < 3) {
                            // The post-increment compares the old value. Counts 0, 1 and 2
                            // schedule a retry; the fourth failure sees 3 and stops.
                            ThreadUtils.postDelayed(() -> retryAvatarLoad(), 200);
                        }
                        // Returning false lets Glide finish the failure itself, leaving the
                        // placeholder or error drawable on the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,
                                                   Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Returning false lets Glide set the loaded drawable on avatarView.
                        return false;
                    }

                    private void retryAvatarLoad() {
                        // A retry that fires after the activity has closed does nothing.
                        if (!ThreadUtils.isActivityAlive(ArtistDetailActivity.this)) {
                            return;
                        }
                        reloadAvatar(ArtistDetailActivity.this);
                    }
                }).into(avatarView);
    }
}
