/*
 * Lists the playlist rows that match "source_type!=0 AND playlist_type=0" in a vertical
 * RecyclerView, and reloads them whenever refreshTask fires. onCreate binds the views and sets up
 * the toolbar. It then installs an empty PlaylistAdapter before starting the first load, because
 * the load's result is written into that adapter. Each load hands the database query to
 * TaskExecutor and passes the rows through ThreadUtils.runOnUiThread to adapter.setItems.
 * refreshTask is registered with ListenerRegistry for PlayListTable.playListUri in onCreate and
 * unregistered in onDestroy.
 */
package com.torlabex.music.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.PlayListTable;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import app.music.adapter.PlaylistAdapter;
import app.base.ToolbarBaseActivity;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.DrawableRes;

public class FavoriteYTMPlaylistActivity extends ToolbarBaseActivity {
    private RecyclerView recyclerView;
    private Toolbar toolbar;

    private View addButton;
    private PlaylistAdapter adapter;

    /**
     * Kept in a field so that onDestroy unregisters the same Runnable instance that onCreate
     * registered; each run starts a full new query rather than patching the list.
     */
    private Runnable refreshTask = new ListenerRegistry.Task(){
        @Override
        public void run() {
            reloadPlaylists();
        }
    };


    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean showsNavigationIcon() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.favoriteYtm);

        bindViews();
        setupToolbar();
        setupList();
        loadPlaylistsAsync();

        // Registered only after setupList, so a trigger can never reach reloadPlaylists before the
        // adapter exists.
        ListenerRegistry.getInstance().register(getContext(), refreshTask, 50L,
                PlayListTable.playListUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerRegistry.getInstance().unregister(this, refreshTask);
    }

    private void bindViews() {
        recyclerView = findViewById(AppIds.recyclerView);
        toolbar = findViewById(AppIds.toolbar);
        addButton = findViewById(AppIds.addButton);

        addButton.setOnClickListener(this::onAddClicked);
    }

    private void setupToolbar() {
        toolbar.setTitle(AppStrings.favoritePlaylists);
        toolbar.setNavigationIcon(DrawableRes.navigationBack);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    private void setupList() {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(RecyclerView.VERTICAL);
        // The list starts empty; rows appear only once showPlaylists receives the first query
        // result.
        adapter = new PlaylistAdapter(this, new ArrayList<>());
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
    }

    private void loadPlaylistsAsync() {
        // Every call queues a separate query and earlier ones are not cancelled, so after
        // overlapping reloads the list shows whichever result is posted last.
        TaskExecutor.execute(this::queryPlaylistsInBackground, true);
    }

    private void queryPlaylistsInBackground() {
        List records = queryFavoritePlaylists();
        // The lambda captures this exact result and applies it on the UI thread, where setItems
        // replaces the adapter contents.
        ThreadUtils.runOnUiThread(() -> showPlaylists(records));
    }

    private List queryFavoritePlaylists() {
        // Builds the selection "source_type!=0 AND playlist_type=0"; nothing is bound, which is
        // why the selection arguments below are null.
        String where = "source_type!=0" + " AND "
                + "playlist_type" + "=" + 0;
        return MusicDbHelper.queryPlayLists(getContext(), where, null);
    }

    private void showPlaylists(List records) {
        adapter.setItems(records);
    }

    private void reloadPlaylists() {
        loadPlaylistsAsync();
    }

    private void onBackClicked(View v) { finish(); }

    private void onAddClicked(View v) { openMusicPicker(); }

    private void openMusicPicker() {
        MusicUtils.openSearch(this);
    }

}
