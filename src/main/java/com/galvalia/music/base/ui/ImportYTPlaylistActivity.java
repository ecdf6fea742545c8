/*
 * Loads the account's YouTube playlists through YTDataHelper and imports the checked ones, warning
 * when the selection overlaps playlists already stored from YouTube Music. onCreate starts two
 * background jobs. startLoad fetches the list, blocking a worker for up to 15 seconds in
 * fetchPlaylists before showPlaylists runs on the UI thread. loadExistingIds fills
 * existingBrowseIds from PlaylistImporter's stored YTM playlists. After an import with non-zero
 * progress, hasExistingPlaylist checks the selection against that set: on a match a
 * DuplicatePlaylistDialog is shown and the screen closes when it is dismissed, otherwise it closes
 * at once.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.YTPlaylistAdapter;

import dialog.DuplicatePlaylistDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiUrls;
import resources.R;

import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTPlaylist;
import com.galvalia.app.youtube.api.request.YTDataHelper;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import guide.BaseGuideActivity;

/**
 * Lists the user's YouTube playlists and imports the selected ones.
 */
public class ImportYTPlaylistActivity extends BaseGuideActivity {

    private RecyclerView recyclerView;
    private MusicStatusView statusView;
    private YTPlaylistAdapter adapter;
    private View importButton;
    /**
     * Holds the browseIds of playlists already stored as YTM playlists. It is written by a worker
     * in collectExistingIds and read on the UI thread in hasExistingPlaylist, hence the
     * synchronized set. It may still be partly filled if an import finishes before that job does.
     */
    private Set<String> existingBrowseIds = Collections.synchronizedSet(new HashSet<>());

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

    private List<YTPlaylist> fetchPlaylists() {
        final List<YTPlaylist> result = new ArrayList<>();
        CountDownLatch latch = new CountDownLatch(1);
        YTDataHelper.requestPlaylists(new YTReqListener() {
            @Override
            public void onSuccess(Object response) {
                addPlaylists((List<YTPlaylist>) response);
            }

            public void addPlaylists(List<YTPlaylist> list) {
                if (!CollectionUtils.isEmpty(list)) {
                    // The adds and the final copy lock the same list, because the callback thread
                    // and the waiting thread may differ.
                    synchronized (result) {
                        result.addAll(list);
                    }
                }
                // Released for empty or missing results too, so the wait ends without reaching the
                // timeout.
                latch.countDown();
            }

            @Override
            public void onError(String errMsg, int statusCode, String type) {
                latch.countDown();
            }
        });
        try {
            // Waits at most 15 seconds. After that the method returns whatever was added, often
            // nothing, and the screen shows its empty state.
            latch.await(15, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        synchronized (result) {
            return new ArrayList<>(result);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter = new YTPlaylistAdapter(this, new ArrayList<>());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_yt_playlist);
        initViews();
        setTitleText(getString(R.string.import_from, ApiUrls.getSiteName()));
        initRecyclerView();
        startLoad();
        // Runs alongside the playlist load; neither job waits for the other.
        loadExistingIds();
        statusView.setOnRetryListener(this::retryLoad);
    }

    private void loadExistingIds() {
        TaskExecutor.execute(this::collectExistingIds);
    }

    private void collectExistingIds() {
        // The stored list is cast to YTMPlaylist so its browseIds can be matched against the
        // browseIds of the YouTube playlists.
        List<YTMPlaylist> existing = (List<YTMPlaylist>) PlaylistImporter.getYtmPlaylists();
        for (YTMPlaylist p : existing) {
            existingBrowseIds.add(p.browseId);
        }
    }

    private void onImportClick(View view) {
        importAllPlaylists();
    }

    private void showPlaylists(List<YTPlaylist> playlists) {
        hideLoading();
        adapter.setPlaylists(playlists);
        if (CollectionUtils.isEmpty(playlists)) {
            statusView.showEmpty();
        }
    }

    private void loadPlaylistsInBackground() {
        List<YTPlaylist> list = fetchPlaylists();
        ThreadUtils.runOnUiThread(() -> showPlaylists(list));
    }

    private void onImportProgress(int progress, int total) {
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
        if (CollectionUtils.isEmpty(adapter.getSelectedPlaylists())) {
            ToastUtils.error(Framework.getContext(), R.string.no_playlist_to_import).show();
            return;
        }

        showLoading();
        PlaylistImporter.importYtPlaylists(this, adapter.getSelectedPlaylists(), this::postImportProgress);
    }

    private void showImportResult(int total, int progress) {
        hideLoading();
        if (progress == 0) {
            ToastUtils.error(Framework.getContext(), R.string.import_failed).show();
        } else {
            ToastUtils.success(Framework.getContext(), R.string.import_success).show();
            SLogger.du("import YT playlist completed", "size", progress);
            // The success toast is already shown at this point. The dialog then postpones finish
            // until it is dismissed, through onDuplicateDialogDismissed.
            if (hasExistingPlaylist()) {
                DuplicatePlaylistDialog dialog = new DuplicatePlaylistDialog(this);
                dialog.setOnDismissListener(this::onDuplicateDialogDismissed);
                dialog.show();
                return;
            }
            finish();
        }
    }

    /**
     * Returns true as soon as any selected playlist's browseId is in existingBrowseIds; an empty
     * selection or an empty set gives false.
     */
    private boolean hasExistingPlaylist() {
        for (YTPlaylist p : (List<YTPlaylist>) adapter.getSelectedPlaylists()) {
            if (existingBrowseIds.contains(p.browseId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the screen however the dialog was dismissed.
     */
    private void onDuplicateDialogDismissed(DialogInterface dialog) {
        finish();
    }
}
