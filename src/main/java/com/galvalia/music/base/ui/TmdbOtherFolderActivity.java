/*
 * Shows the folders of one media source as a vertical list, filtered by the media type and source
 * id from the launching intent. onCreate builds an empty list, starts a background load with the
 * loading view showing, and registers refreshTask so that any change under the music content URI
 * reloads the list without the loading view. Each load queries the folder table off the main
 * thread, orders the result and posts it back to the UI thread, where the adapter receives it and
 * the loading view is hidden. The registration made in onCreate is removed in onDestroy.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.FolderAdapter;
import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import resources.MenuIds;
import app.resources.StringIds;
import resources.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.mpplay.tmdb.model.TmdbMediaSourceInfo;
import com.mpplay.tmdb.util.TmdbCacheHelper;
import com.torlabex.download.engine.db.Folder;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TmdbOtherFolderActivity extends ToolbarBaseActivity {
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingView;
    private FolderAdapter adapter;

    /**
     * Registered in onCreate against MusicContract.CONTENT_URI with 50L and unregistered in
     * onDestroy; each change it reports calls reloadFolders.
     */
    private Runnable refreshTask = new ListenerRegistry.Task() {
        @Override
        public void run() {
            reloadFolders();
        }
    };

    private void initViews() {
        recyclerView = findViewById(ViewIds.rv);
        loadingView = findViewById(ViewIds.loading_view);
    }

    // Joins two SQL where clauses with AND, skipping empty ones
    private static String combineWhere(String part1, String part2) {
        if (TextUtils.isEmpty(part1)) {
            return part2;
        }
        if (TextUtils.isEmpty(part2)) {
            return part1;
        }
        // Only the first part is wrapped in parentheses, because it may itself contain ANDs; the
        // second is appended as is.
        return "(" + part1 + ") AND " + part2;
    }

    private void hideLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    private int getMediaSourceId() {
        // Defaults to -1 when the extra is absent, and that value then goes into the query as
        // video_source_id=-1.
        return getIntent().getIntExtra("mediaSourceId", -1);
    }

    private int getMediaType() {
        // Defaults to 0; the same value filters the query and is handed to the adapter.
        return getIntent().getIntExtra("mediaType", 0);
    }

    private String buildTypeFilter() {
        // Media type 2 gets no extra filter, so combineWhere returns the base clause alone; every
        // other type is limited to rows with tb_id=0.
        if (getMediaType() == 2) {
            return null;
        }
        return "tb_id=0";
    }

    private void setupList() {
        // The adapter starts empty; rows arrive later through setFolders in showItems.
        List<Folder> dataList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.adapter = new FolderAdapter(this, dataList, getMediaType());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void showItems(List<Folder> dataList) {
        // The empty view is set on the first result only, so later reloads reuse it.
        if (!this.recyclerView.hasSetEmptyView()) {
            this.recyclerView.setEmptyView(LayoutInflater.from(getContext()).inflate(LayoutIds.layout_empty_view, null));
        }
        this.adapter.setFolders(dataList);
        hideLoading();
    }

    private void queryFolders() {
        // Runs on the executor thread. Example: mediaType 1 and source 7 give "(media_type=1 AND
        // folder is not null AND video_source_id=7) AND tb_id=0".
        final List<Folder> folders = MusicDbHelper.getFolders(this, combineWhere("media_type=" + getMediaType() + " AND folder is not null AND video_source_id=" + getMediaSourceId(), buildTypeFilter()));
        // Sorting and then reversing puts the folders holding the most media first.
        Collections.sort(folders);
        Collections.reverse(folders);
        // The adapter and views are only touched on the UI thread, so the sorted list is handed
        // over there.
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                TmdbOtherFolderActivity.this.showItems(folders);
            }
        });
    }

    private void loadFolders(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        // The database query is pushed to TaskExecutor; queryFolders posts its own result back to
        // the UI thread.
        TaskExecutor.execute(new Runnable() {
            public void run() {
                TmdbOtherFolderActivity.this.queryFolders();
            }
        }, true);
    }

    private void reloadFolders() {
        // Content changes reload without the loading view, so the current list stays visible while
        // it refreshes.
        loadFolders(false);
    }

    private void showLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layout_folder_activity);
        initViews();
        setTitleRes(StringIds.by_folder);
        // The generic by-folder title stays unless cached source info with a non-empty name exists
        // for this source id.
        TmdbMediaSourceInfo sourceInfo = TmdbCacheHelper.getMediaSourceInfo(getMediaSourceId());
        if (!(sourceInfo == null || TextUtils.isEmpty(sourceInfo.name))) {
            setTitleText(sourceInfo.name);
        }
        // setupList must run before loadFolders, because showItems uses the adapter it creates.
        setupList();
        loadFolders(true);
        ListenerRegistry.getInstance().register(getContext(), this.refreshTask, 50L, MusicContract.CONTENT_URI);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.hidden_files, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerRegistry.getInstance().unregister(getContext(), this.refreshTask);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including ones other than hidden_files.
        if (item.getItemId() == ViewIds.hidden_files) {
            startActivity(new Intent(this, HiddenFilesActivity.class));
        }
        return true;
    }
}
