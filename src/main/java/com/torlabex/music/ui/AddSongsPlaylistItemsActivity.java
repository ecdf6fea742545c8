/*
 * Shows the songs of one source playlist with check boxes, so the user can pick items for a
 * separate target playlist. Both "playlistInfo" (the source) and "targetPlaylistInfo" extras are
 * required, and the screen finishes if either is missing. The source's playListType selects the
 * PlaylistProvider that loads the items on a background task. Each check adds the item to, or
 * removes it from, the target playlist's PlayListItemsCache. queryItems is protected so a subclass
 * can supply a different list.
 */
package com.torlabex.music.ui;

import app.ui.adapter.MusicSelectAdapter;

import app.playlist.provider.PlaylistProvider;
import app.playlist.provider.PlaylistProviderRegistry;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.music.util.PlayListItemsCache;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import app.base.ToolbarBaseActivity;
import playlist.AppIds;
import playlist.AppLayouts;

public class AddSongsPlaylistItemsActivity extends ToolbarBaseActivity {
    private RecyclerView recyclerView;

    private MusicSelectAdapter adapter;
    private PlayListInfo playlistInfo;
    private PlayListInfo targetPlaylistInfo;

    private void initViews() {
        recyclerView = findViewById(AppIds.playlistList);
    }

    private PlaylistProvider getSongProvider() {
        return PlaylistProviderRegistry.forType(playlistInfo.playListType);
    }

    private void setupList() {
        // Selections go into the target playlist's cache, not the source's, so the source playlist
        // itself is never changed here.
        PlayListItemsCache cache = PlayListItemsCache.getInstance(targetPlaylistInfo);

        adapter = new MusicSelectAdapter(this, new ArrayList<>());
        // Video playlists get download mode 0; all other playlists get 2.
        adapter.setDownloadMode(playlistInfo.isVideoPlaylist() ? 0 : 2);
        adapter.setAltCheckStyle(true);
        adapter.setCheckChangeListener((checked, item) -> {
            toggleSelection(cache, checked, item);
        });
        adapter.setSelectionChecker(item -> {
            return isItemSelected(cache, item);
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private static void toggleSelection(PlayListItemsCache cache, boolean selected, MusicItemInfo item) {
        if (selected) {
            cache.addItem(item);
        } else {
            cache.removeItem(item);
        }
    }

    private static boolean isItemSelected(PlayListItemsCache cache, MusicItemInfo item) {
        return cache.containsItem(item);
    }

    private void showItems(List items) {
        adapter.setItems(items);
    }

    /**
     * Runs on the background task and posts only the adapter update to the main thread.
     */
    private void loadAndShow() {
        List playListItems = queryItems();
        ThreadUtils.runOnUiThread(() -> showItems(playListItems));
    }

    private void loadAsync() {
        TaskExecutor.execute(this::loadAndShow, true);
    }

    protected List queryItems() {
        // Runs off the main thread. The provider is looked up again from the source's type on each
        // call.
        return getSongProvider().loadItems(this, playlistInfo, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.addSongsPlaylistItems);

        playlistInfo = (PlayListInfo) getIntent().getSerializableExtra("playlistInfo");
        if (playlistInfo == null) {
            finish();
            return;
        }
        targetPlaylistInfo = (PlayListInfo) getIntent().getSerializableExtra("targetPlaylistInfo");
        // The target is checked after the source. Each missing extra closes the screen before any
        // view is set up.
        if (targetPlaylistInfo == null) {
            finish();
            return;
        }

        initViews();

        setTitleText(playlistInfo.name);

        setupList();

        loadAsync();
    }
}
