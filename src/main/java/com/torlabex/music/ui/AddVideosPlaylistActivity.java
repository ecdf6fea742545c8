/*
 * Lists other playlists to pick from when adding videos to the playlist given in the
 * "playlistInfo" extra, with a search entry that opens AddMediaSearchActivity for the same target.
 * onCreate reads the extra, builds the views and an empty PlaylistAdapter2, then loadItemsAsync
 * runs getCandidateItems in a TaskExecutor task. That method queries stored playlists and puts
 * three built-in video playlists in front before the list goes to the adapter. When the screen
 * finishes, the PlayListItemsCache obtained for the target playlist is destroyed.
 */
package com.torlabex.music.ui;

import app.music.adapter.PlaylistAdapter2;
import app.base.ToolbarBaseActivity;
import app.playlist.provider.PlaylistProviderRegistry;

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

import java.util.ArrayList;
import java.util.List;

public class AddVideosPlaylistActivity extends ToolbarBaseActivity {

    private RecyclerView recyclerView;
    private View searchEntryView;

    private PlayListInfo playlistInfo;
    private PlaylistAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.AppLayouts.activity_add_videos_playlist);

        // Nothing here works without a target playlist, so the screen closes at once, and the
        // early return keeps views and loading from being set up.
        playlistInfo = (PlayListInfo) getIntent().getSerializableExtra("playlistInfo");
        if (playlistInfo == null) {
            finish();
            return;
        }

        initViews();
        setTitleRes(res.AppStrings.add_videos);

        setupRecyclerView();
        loadItemsAsync();
    }

    private void initViews() {
        recyclerView = findViewById(res.AppIds.recycler_view);
        searchEntryView = findViewById(res.AppIds.search_entry);
        searchEntryView.setOnClickListener((v) -> {
            onSearchClicked(v);
        });
    }

    /**
     * The selection string is built with the target id, e.g. id 7 gives "_id!=7 AND
     * playlist_type=1", which leaves the target itself out. The built-in entries are inserted at
     * index 0, so they come first and keep their fixed order.
     */
    private List getCandidateItems() {
        String querySelection = "_id!=" + playlistInfo.id;
        querySelection += " AND playlist_type=1";
        List items = MusicDbHelper.queryPlayLists(getContext(), querySelection, null);
        items.addAll(0, buildDefaultPlaylists());
        return items;
    }

    /**
     * Every built-in entry has id -1, so they are told apart only by playListType. Their counts
     * and lookups run on whatever thread calls getCandidateItems.
     */
    private List buildDefaultPlaylists() {
        List results = new ArrayList();

        {
            PlayListInfo info = new PlayListInfo();
            info.id = -1;
            info.playListType = PlayListType.FAVORITE_VIDEO;
            info.name = getContext().getString(res.AppStrings.favorite_videos);
            info.artworkUrl = UrlSigner.prependPath("res/img/normal/like.webp");
            info.orderType = MusicDbHelper.getFavoriteOrderType();
            info.songCount = PlaylistProviderRegistry.forType(PlayListType.FAVORITE_VIDEO).count(getContext(), null);
            results.add(info);
        }

        {
            PlayListInfo info = new PlayListInfo();
            info.id = -1;
            info.playListType = PlayListType.OFFLINE_VIDEO;
            info.name = getContext().getString(res.AppStrings.offline_videos);
            info.playlistMediaType = 1;
            info.songCount = PlaylistProviderRegistry.forType(PlayListType.OFFLINE_VIDEO).count(Framework.getContext(), null);
            results.add(info);
        }

        {
            PlayListInfo info = new PlayListInfo();
            info.id = -1;
            info.playListType = PlayListType.MOST_PLAYED_VIDEO;
            info.name = getContext().getString(res.AppStrings.most_played_videos);
            // Only one most played item is requested; it supplies the last-play track and the
            // artwork, and on an empty list both stay unset.
            List mostPlayedList = PlaylistProviderRegistry.forType(PlayListType.MOST_PLAYED_VIDEO).loadItems(Framework.getContext(), info, 1);
            if (!CollectionUtils.isEmpty(mostPlayedList)) {
                info.lastPlayInfo = ((MusicItemInfo) mostPlayedList.get(0)).getTrack();
                info.artworkUrl = ((MusicItemInfo) mostPlayedList.get(0)).getPosterUrl();
            }
            results.add(info);
        }

        return results;
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The adapter starts empty and holds the target playlist; loadItems later fills it through
        // updateItems.
        adapter = new PlaylistAdapter2(this, new ArrayList(), playlistInfo);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void onSearchClicked(View v) {
        openMediaSearch();
    }

    @Override
    public void finish() {
        super.finish();
        // destroy playlist items cache, when activity leave.
        PlayListItemsCache itemsCache = PlayListItemsCache.getInstance(playlistInfo);
        itemsCache.destroy();
    }

    private void loadItems() {
        List items = getCandidateItems();
        adapter.updateItems(items);
    }

    private void loadItemsAsync() {
        // The database query and the provider counts run inside this task, not on onCreate's own
        // call path.
        TaskExecutor.execute(() -> {
            loadItems();
        }, true);
    }

    private void openMediaSearch() {
        Intent intent = new Intent(this, AddMediaSearchActivity.class);
        // The target travels under "targetPlaylistInfo", the same key
        // AddVideosThirdPlaylistItemsActivity reads.
        intent.putExtra("mediaType", 0);
        intent.putExtra("targetPlaylistInfo", playlistInfo);
        startActivity(intent);
    }
}
