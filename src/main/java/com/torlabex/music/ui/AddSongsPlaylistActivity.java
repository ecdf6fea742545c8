/*
 * Lists the sources a user can pull songs from when adding to a given playlist, and opens the
 * search screen from the add button. onCreate requires a "playlistInfo" extra, notifies that
 * playlist's PlayListItemsCache through onDataChanged, sets up the list and loads candidates on a
 * background task. The candidates are three built-in entries (favourites, offline, most played)
 * followed by the database playlists. The loaded list is pushed to the adapter on the main thread.
 * finish() destroys the cache for the playlist being edited.
 */
package com.torlabex.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.music.util.PlayListItemsCache;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.UrlSigner;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import app.base.ToolbarBaseActivity;
import app.music.adapter.PlaylistAdapter2;
import app.playlist.provider.PlaylistProvider;
import app.playlist.provider.PlaylistProviderRegistry;
import playlist.AppIds;
import playlist.AppLayouts;
import playlist.AppStrings;

public class AddSongsPlaylistActivity extends ToolbarBaseActivity {
    private RecyclerView recyclerView;
    private View addButton;

    private PlaylistAdapter2 adapter;
    private PlayListInfo playlistInfo;

    private void initViews() {
        recyclerView = findViewById(AppIds.playlistList);
        addButton = findViewById(AppIds.addButton);
        addButton.setOnClickListener(this::onAddClick);
    }

    private List loadCandidates() {
        // Excludes the playlist being edited so it is not offered as its own source. Only rows
        // with playlist_type 0 are included.
        String where = "_id!=" + playlistInfo.id
                + " AND playlist_type=0";
        List list = MusicDbHelper.queryPlayLists(getContext(), where, null);
        // Inserted at index 0, so the three built-in entries appear above the database playlists
        // in the order they were built.
        list.addAll(0, buildSpecialPlaylists());
        return list;
    }

    private List buildSpecialPlaylists() {
        List playListItems = new ArrayList();

        PlayListInfo playListInfo = new PlayListInfo();
        // These entries use id -1 because they are not playlist rows. Their songs come from the
        // provider registered for their playListType.
        playListInfo.id = -1;
        playListInfo.playListType = PlayListType.FAVORITE_MUSIC;
        playListInfo.name = getContext().getString(AppStrings.favoriteMusic);
        playListInfo.artworkUrl = UrlSigner.prependPath("res/img/normal/like.webp");
        playListInfo.orderType = MusicDbHelper.getFavoriteOrderType();
        // The song count is computed by the favourites provider each time the list is built, not
        // read from a stored field.
        playListInfo.songCount = PlaylistProviderRegistry.forType(playListInfo.playListType).count(getContext(), null);
        playListItems.add(playListInfo);

        playListInfo = new PlayListInfo();
        playListInfo.id = -1;
        playListInfo.playListType = PlayListType.OFFLINE_MUSIC;
        playListInfo.name = getContext().getString(AppStrings.offlineMusic);
        playListInfo.songCount = PlaylistProviderRegistry.forType(playListInfo.playListType).count(Framework.getContext(), null);
        playListItems.add(playListInfo);

        playListInfo = new PlayListInfo();
        playListInfo.id = -1;
        playListInfo.playListType = PlayListType.MOST_PLAYED;
        playListInfo.name = getContext().getString(AppStrings.mostPlayed);

        PlaylistProvider provider = PlaylistProviderRegistry.forType(playListInfo.playListType);
        // Only the first returned item is used, to fill the last played track and the artwork.
        // When nothing is returned, both fields stay unset.
        List items = provider.loadItems(Framework.getContext(), playListInfo, 1);
        if (!CollectionUtils.isEmpty(items)) {
            playListInfo.lastPlayInfo = ((MusicItemInfo) items.get(0)).getTrack();
            playListInfo.artworkUrl = ((MusicItemInfo) items.get(0)).getPosterUrl();
        }
        playListItems.add(playListInfo);

        return playListItems;
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new PlaylistAdapter2(this, new ArrayList<>(), playlistInfo);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void onAddClick(View view) {
        openSearch();
    }

    private void refreshList() {
        // Runs on the background task. Only the adapter update is posted back to the main thread.
        List playLists = loadCandidates();
        ThreadUtils.runOnUiThread(() -> adapter.updateItems(playLists));
    }

    private void loadAsync() {
        TaskExecutor.execute(this::refreshList, true);
    }

    private void openSearch() {
        Intent intent = new Intent(this, AddMediaSearchActivity.class);
        intent.putExtra("targetPlaylistInfo", playlistInfo);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Destroying the cache after the activity finishes ends the selection state kept for this
        // playlist.
        PlayListItemsCache.getInstance(playlistInfo).destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.addSongsPlaylist);

        playlistInfo = (PlayListInfo) getIntent().getSerializableExtra("playlistInfo");
        if (playlistInfo == null) {
            finish();
            return;
        }

        initViews();

        // Called before the list is built and before the search screen can be opened from here.
        PlayListItemsCache.getInstance(playlistInfo).onDataChanged();

        setTitleRes(AppStrings.addSongs);

        setupList();

        loadAsync();
    }
}
