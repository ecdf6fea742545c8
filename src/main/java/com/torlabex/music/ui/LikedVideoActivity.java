/*
 * Lists the items returned by the FAVORITE_VIDEO playlist provider in a SongListAdapter, showing a
 * progress overlay only on the first load. Each load queries the provider on TaskExecutor and
 * returns the rows through ThreadUtils.runOnUiThread to showLikedVideos. That method installs the
 * empty view once and replaces the adapter items. refreshTask is registered for
 * MusicContract.likedVideoUri in onCreate and unregistered in onDestroy; it reruns the load
 * without the overlay.
 */
package com.torlabex.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

import app.base.ToolbarBaseActivity;
import app.playlist.provider.PlaylistProviderRegistry;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import app.ui.adapter.SongListAdapter;

public class LikedVideoActivity extends ToolbarBaseActivity {
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup progressContainer;

    private SongListAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * A single Runnable instance is kept so that register and unregister receive the same object.
     */
    private Runnable refreshTask = this::refreshData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.likedVideo);
        bindViews();

        setTitle(AppStrings.likedVideosTitle);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        adapter = new SongListAdapter(getContext(), new ArrayList<>());
        // The title string also serves as the adapter's playlist id.
        adapter.setPlaylistId(getString(AppStrings.likedVideosTitle));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Only this first load shows the overlay; loads triggered by refreshTask pass false, so
        // the list updates silently.
        loadVideosAsync(true);

        ListenerRegistry.getInstance().register(getContext(), refreshTask, 50L,
                MusicContract.likedVideoUri);
    }

    private void bindViews() {
        recyclerView = findViewById(AppIds.recyclerView);
        progressContainer = findViewById(AppIds.progressContainer);
    }

    private void showProgress() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    private void loadVideosAsync(boolean withProgress) {
        if (withProgress) {
            showProgress();
        }

        // The flag is forwarded so that only a load that showed the overlay hides it; a silent
        // refresh that finishes earlier leaves the overlay in place.
        TaskExecutor.execute(() -> loadLikedVideos(withProgress), true);
    }

    private void refreshData() {
        reloadVideos();
    }

    private void reloadVideos() {
        loadVideosAsync(false);
    }

    private void loadLikedVideos(boolean tryHideProgress) {
        List records = queryFavoriteVideos();
        ThreadUtils.runOnUiThread(() -> showLikedVideos(records, tryHideProgress));
    }

    private List queryFavoriteVideos() {
        // Passes a new, empty PlayListInfo and 0 to the provider, and gets the rows back as an
        // untyped List.
        return PlaylistProviderRegistry.forType(PlayListType.FAVORITE_VIDEO)
                .loadItems(this, new PlayListInfo(), 0);
    }

    private void showLikedVideos(List records, boolean tryHideProgress) {
        // Results can arrive when the list view is not bound; in that case they are dropped.
        if (recyclerView == null) {
            return;
        }
        // The empty view is attached on the first result rather than in onCreate, so it cannot
        // appear before the first query finishes.
        if (!recyclerView.hasSetEmptyView()) {
            recyclerView.setEmptyView(createEmptyView());
        }
        adapter.replaceItems(records);
        if (tryHideProgress) {
            hideProgress();
        }
    }

    private View createEmptyView() {
        return LayoutInflater.from(getContext()).inflate(AppLayouts.likedVideoEmpty, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ListenerRegistry.getInstance().unregister(getContext(), refreshTask);
        if (adapter != null) {
            // Calls the adapter's detach hook directly, so its cleanup runs as part of the
            // activity's destruction.
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
