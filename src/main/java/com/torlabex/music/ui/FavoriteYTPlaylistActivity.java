/*
 * Lists the playlist rows that match "source_type!=0 AND playlist_type=1", below a header hint
 * that embeds the URL from ApiUrls.getYtPlaylistUrl(). It follows the same flow as
 * FavoriteYTMPlaylistActivity: the adapter is created empty before the first load. TaskExecutor
 * runs the query, and ThreadUtils.runOnUiThread hands the rows to adapter.setItems. refreshTask is
 * registered for PlayListTable.playListUri in onCreate and removed in onDestroy. The add button
 * launches an implicit intent for the app's playlist action.
 */
package com.torlabex.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.PlayListTable;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import app.music.adapter.PlaylistAdapter;
import api.ApiUrls;
import guide.BaseGuideActivity;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

public class FavoriteYTPlaylistActivity extends BaseGuideActivity {
    private RecyclerView recyclerView;
    private TextView headerText;

    private View addButton;
    private PlaylistAdapter adapter;

    /**
     * Stored as a field so that register and unregister receive the same Runnable object.
     */
    private Runnable refreshTask = new ListenerRegistry.Task(){
        @Override
        public void run() {
            reloadPlaylists();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.favoriteYt);

        bindViews();
        setTitleRes(AppStrings.favoritePlaylists);
        getToolbar().setElevation(0f);

        // The hint string's format argument is filled with the URL returned by
        // ApiUrls.getYtPlaylistUrl().
        headerText.setText(getString(AppStrings.ytPlaylistHint, ApiUrls.getYtPlaylistUrl()));
        // The adapter must exist before loadPlaylistsAsync, because showPlaylists writes into it.
        setupList();
        loadPlaylistsAsync();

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
        headerText = findViewById(AppIds.headerText);
        addButton = findViewById(AppIds.addButton);

        addButton.setOnClickListener(this::onAddClicked);
    }

    private void setupList() {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(RecyclerView.VERTICAL);
        adapter = new PlaylistAdapter(this, new ArrayList<>());
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
    }

    private void loadPlaylistsAsync() {
        // Each call queues an independent query; when reloads overlap, the last posted result
        // wins.
        TaskExecutor.execute(this::postPlaylists, true);
    }

    private void postPlaylists() {
        List records = queryYtPlaylists();
        ThreadUtils.runOnUiThread(() -> showPlaylists(records));
    }

    private List queryYtPlaylists() {
        // Differs from the FavoriteYTM screen only in playlist_type, 1 here instead of 0, so each
        // screen shows a separate set of rows.
        String where = "source_type!=0" + " AND "
                + "playlist_type" + "=" + 1;
        return MusicDbHelper.queryPlayLists(getContext(), where, null);
    }

    private void showPlaylists(List records) {
        adapter.setItems(records);
    }

    private void reloadPlaylists() {
        loadPlaylistsAsync();
    }

    private void onAddClicked(View v) {
        openAppIntent();
    }

    private void openAppIntent() {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getPlaylistAction());
        // setPackage limits resolution to this app's own components; if none of them handles the
        // action, startActivity throws ActivityNotFoundException.
        intent.setPackage(Framework.getContext().getPackageName());
        startActivity(intent);
    }
}
