/*
 * Grid of the user's own playlists read from TmdbCacheHelper, kept in step with that cache through
 * EventBus. onCreate binds the RecyclerView, builds the adapter from the current cached list and
 * only then registers for TmdbDataChangedEvent. Each event re-reads the cache and either replaces
 * the adapter data or closes the screen once the list is empty. The add-playlist menu opens a
 * PlaylistNameDialog.
 */
package com.torlabex.music.ui;

import app.dialog2.PlaylistNameDialog;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;

import app.music.adapter.TmdbPlaylistAdapter;

import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.tmdb.event.TmdbDataChangedEvent;
import com.mpplay.tmdb.util.TmdbCacheHelper;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.VGridLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;

public class TmdbPlaylistActivity extends ToolbarBaseActivity {

    private RecyclerView recyclerView;

    private TmdbPlaylistAdapter adapter;

    private void initViews() {
        recyclerView = findViewById(AppIds.recycler_view);
    }

    private void initRecyclerView() {
        VGridLayoutManager layoutManager = new VGridLayoutManager(getContext(), TmdbPlaylistAdapter.SPAN_COUNT);
        // The decoration uses the same SPAN_COUNT as the layout manager so spacing lines up with
        // the columns; 6 is the spacing value handed to it.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(TmdbPlaylistAdapter.SPAN_COUNT, 6));
        // This needs recyclerView from initViews, so initViews must run first. The adapter must
        // also exist before any event reaches onDataChanged.
        adapter = new TmdbPlaylistAdapter(this, TmdbCacheHelper.getSelfPlaylistData());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_tmdb_playlist);
        initViews();

        setTitleRes(AppStrings.playlists_label);
        initRecyclerView();

        // Registration comes last so no event can arrive before adapter is set. It is paired with
        // unregister in onDestroy so the bus stops holding this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.menu_add_playlist, menu);
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(TmdbDataChangedEvent event) {
        // A null or empty cached list closes the screen instead of showing an empty grid.
        // Otherwise the list is fetched again and handed to the adapter.
        if (CollectionUtils.isEmpty(TmdbCacheHelper.getSelfPlaylistData())) {
            finish();
            return;
        }
        adapter.setData(TmdbCacheHelper.getSelfPlaylistData());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens the dialog, passing an empty string as its text argument and media
        // type 1.
        PlaylistNameDialog dialog = new PlaylistNameDialog(getContext(), "");
        dialog.setMediaType(1);
        dialog.show();
        return true;
    }
}
