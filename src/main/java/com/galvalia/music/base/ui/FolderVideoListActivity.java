/*
 * Lists the videos (media_type 0) in one folder that is passed as a serialized extra. The query
 * runs on a background task, and its result is posted back to the UI thread, where the list and
 * adapter are built and the loading view is hidden. For a hidden folder whose path contains
 * Android/media, a one-time guide dialog appears 500 ms after start; a stored preference flag
 * keeps it from showing again.
 */
package com.galvalia.music.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.torlabex.download.engine.db.Folder;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.List;

import app.ui.adapter.SongListAdapter;
import app.base.ToolbarBaseActivity;
import app.dialog2.ConfirmDialog;
import app.resources.LayoutIds;
import resources.ViewIds;

public class FolderVideoListActivity extends ToolbarBaseActivity {

    private SongListAdapter videoAdapter;
    private RecyclerViewForEmpty videoList;
    private ViewGroup loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.folderVideoListLayout);
        Folder folder = (Folder) getIntent().getSerializableExtra("folder");
        // A missing folder closes the screen before any view or query uses it.
        if (folder == null) {
            finish();
            return;
        }
        initViews();
        setTitle(folder.name);
        loadFolderVideos(folder);
        // The delay lets the screen appear first; the dialog re-checks the activity state because
        // the activity may have closed by then.
        if (folder.isHide && folder.path.contains("Android/media")) {
            ThreadUtils.postDelayed(() -> showGuideDelayed(), 500);
        }
    }

    private void showGuideDelayed() {
        showHiddenFolderGuide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is only created once the background query returns, so it can still be null
        // if the screen closes first.
        if (videoAdapter != null) {
            videoAdapter.onDetachedFromRecyclerView(videoList);
        }
    }

    private void initViews() {
        videoList = findViewById(ViewIds.recyclerView);
        loadingView = findViewById(ViewIds.loadingView);
    }

    private void loadFolderVideos(final Folder folder) {
        showLoading();
        TaskExecutor.execute(() -> {
            List videos = MusicDbHelper.getFolderItems(FolderVideoListActivity.this, folder, "media_type=0");
            ThreadUtils.runOnUiThread(() -> showFolderVideos(videos, folder));
        }, true);
    }

    private void showFolderVideos(List videos, Folder folder) {
        setupList(videos);
        hideLoading();
        // This must follow setupList, which creates the adapter used here; the folder name serves
        // as the playlist id.
        videoAdapter.setPlaylistId(folder.name);
    }

    private void setupList(List videos) {
        // The empty view is attached only once, so rebuilding the list does not inflate a second
        // one.
        if (!videoList.hasSetEmptyView()) {
            View emptyView = LayoutInflater.from(this).inflate(LayoutIds.emptyVideoListLayout, null);
            videoList.setEmptyView(emptyView);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        videoAdapter = new SongListAdapter(getContext(), videos);
        videoAdapter.setLineMode(0);
        videoList.setLayoutManager(linearLayoutManager);
        videoList.setAdapter(videoAdapter);
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showHiddenFolderGuide() {
        // The dialog shows only while the activity is alive and the key_auto_hidden flag still
        // allows it; clearing the flag afterwards keeps it from appearing again.
        if (!isFinishing() && !isDestroyed() && SharePreferenceManager.showGuide("key_auto_hidden", true)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show();
            SharePreferenceManager.markGuide("key_auto_hidden", false);
        }
    }
}
