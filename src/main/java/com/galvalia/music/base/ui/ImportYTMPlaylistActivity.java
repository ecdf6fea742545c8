/*
 * Shows the YouTube Music playlists returned by YTMRequest and sends the checked ones to
 * PlaylistImporter. onCreate builds the list and calls startLoad. startLoad shows the spinner and
 * runs loadPlaylistsInBackground on a TaskExecutor worker. That worker blocks in fetchPlaylists
 * until the request answers or 15 seconds pass, then hands the list to showPlaylists on the UI
 * thread. Retry from the status view repeats the same load. The import callback is posted to the
 * UI thread and ends in showImportResult, which toasts and closes the screen when the reported
 * progress is non-zero.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.YTMPlaylistAdapter;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;
import resources.R;

import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.galvalia.music.base.util.PlaylistImporter;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lists the user's YouTube Music playlists and imports the selected ones.
 */
public class ImportYTMPlaylistActivity extends ToolbarBaseActivity {

    private RecyclerView recyclerView;
    private MusicStatusView statusView;
    private YTMPlaylistAdapter adapter;
    private View importButton;

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        statusView = findViewById(R.id.music_status_view);
        importButton = findViewById(R.id.import_btn);
        importButton.setOnClickListener(this::onImportClick);
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    /**
     * Blocks the calling worker thread on a one-count latch that either callback releases, so it
     * must not run on the UI thread. On timeout or interruption it returns whatever has arrived so
     * far, usually nothing, and the caller then shows the empty state.
     */
    private List<YTMPlaylist> fetchPlaylists() {
        // Synchronized because the request callback may add items from a different thread than the
        // one that copies the list below.
        final List<YTMPlaylist> result = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch latch = new CountDownLatch(1);
        YTMRequest.requestPlaylists(new YTReqListener() {
            @Override
            public void onSuccess(Object response) {
                addPlaylists((List<YTMPlaylist>) response);
            }

            public void addPlaylists(List<YTMPlaylist> list) {
                if (!CollectionUtils.isEmpty(list)) {
                    result.addAll(list);
                }
                // Counted down even when the response is empty, so the waiting thread is released
                // at once instead of waiting out the timeout.
                latch.countDown();
            }

            @Override
            public void onError(String errMsg, int statusCode, String type) {
                latch.countDown();
            }
        });
        try {
            latch.await(15, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        // Returns a copy, so items a late callback adds after the timeout do not reach the list
        // already handed to the adapter.
        return new ArrayList<>(result);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter = new YTMPlaylistAdapter(this, new ArrayList<>());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_ytm_playlist);
        initViews();
        setTitleText(getString(R.string.import_from, getString(R.string.youtube_music)));
        initRecyclerView();
        startLoad();
        // Retry re-runs startLoad, which shows the spinner again and fetches a fresh list.
        statusView.setOnRetryListener(this::retryLoad);
    }

    private void onImportClick(View view) {
        importAllPlaylists();
    }

    private void showPlaylists(List<YTMPlaylist> playlists) {
        hideLoading();
        adapter.setPlaylists(playlists);
        if (CollectionUtils.isEmpty(playlists)) {
            statusView.showEmpty();
        }
    }

    private void loadPlaylistsInBackground() {
        List<YTMPlaylist> list = fetchPlaylists();
        ThreadUtils.runOnUiThread(() -> showPlaylists(list));
    }

    private void onImportProgress(int progress, int total) {
        // The two values are passed in swapped order to match the parameter order of
        // showImportResult(total, progress).
        showImportResult(total, progress);
    }

    private void postImportProgress(int progress, int total) {
        ThreadUtils.runOnUiThread(() -> onImportProgress(progress, total));
    }

    private void retryLoad() {
        startLoad();
    }

    private void startLoad() {
        showLoading();
        TaskExecutor.execute(this::loadPlaylistsInBackground, true);
    }

    private void showLoading() {
        statusView.showLoading();
    }

    private void importAllPlaylists() {
        // When nothing is checked, only a toast is shown: the spinner stays off and the importer
        // is not called.
        if (CollectionUtils.isEmpty(adapter.getSelectedPlaylists())) {
            ToastUtils.error(Framework.getContext(), R.string.no_playlist_to_import).show();
            return;
        }

        showLoading();
        PlaylistImporter.importYtmPlaylists(this, adapter.getSelectedPlaylists(), this::postImportProgress);
    }

    private void showImportResult(int total, int progress) {
        hideLoading();
        // Only a progress of 0 counts as failure, and total is never compared. For example,
        // progress 3 of total 5 still toasts success and closes the screen.
        if (progress == 0) {
            ToastUtils.error(Framework.getContext(), R.string.import_failed).show();
        } else {
            ToastUtils.success(Framework.getContext(), R.string.import_success).show();
            finish();
            SLogger.du("import YTM playlist completed", "size", progress);
        }
    }
}
