/*
 * Shows the music playlist screen. It lists built-in entries (favorites, offline, most played,
 * podcasts, favorite playlists, charts), then user playlists from the music database, then a
 * trailing entry. The view starts with built-in entries that have no counts. refreshPlaylists then
 * runs loadPlaylists on a TaskExecutor worker and posts the result to the adapter on the UI
 * thread. Refreshes come on every resume and from ListenerRegistry watchers on the playlist and
 * music content URIs, which are registered in onViewCreated and removed in onDestroyView. An
 * EventBus subscription shows or hides the analyze view and its remaining count.
 */
package app.fragments;

import app.dialog.PromptDialog;
import app.music.adapter.PlaylistAdapter;
import app.playlist.provider.PlaylistProvider;
import app.playlist.provider.PlaylistProviderRegistry;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.event.AnalyzeProcessEvent;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListTable;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.music.ui.view.FloatLyricGuideView;
import com.torlabex.music.ui.view.MusicRecentItemView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.UrlSigner;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.base.LazyLoadFragment;

import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionUtils;

import app.res.AppIds;
import app.res.AppLayouts;
import app.res.AppStrings;

public class PlaylistsFragment extends LazyLoadFragment {
    protected RecyclerView playlistRecycler;
    private PlaylistAdapter playlistAdapter;

    private MusicRecentItemView recentItemView;
    private FloatLyricGuideView floatGuideView;

    private View analyzeView;
    private TextView remainCountText;

    public PlaylistsFragment() {
    }

    //handle content view
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppLayouts.playlistsLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        // This manager refuses vertical scrolling, so the list never scrolls on its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // needCount false skips the provider counts and the queries guarded by it; real counts
        // arrive with the first refresh.
        playlistAdapter = createAdapter(getContext(), buildDefaultPlaylists(false));
        playlistRecycler.setLayoutManager(layoutManager);
        playlistRecycler.setAdapter(playlistAdapter);

        recentItemView.hideSeeAllView();

        // Both watchers end in refreshPlaylists, one on playlist table changes and one on music
        // table changes.
        ListenerRegistry.getInstance().register(getContext(), refreshTask, 200, PlayListTable.CONTENT_URI);
        ListenerRegistry.getInstance().register(getContext(), refreshRunnable, 2 * 1000, MusicContract.CONTENT_URI);
        // This is paired with EventBus.getDefault().unregister(this) in onDestroyView.
        EventBus.getDefault().register(this);
    }

    private void bindViews(View view) {
        playlistRecycler = view.findViewById(AppIds.recyclerId);
        recentItemView = view.findViewById(AppIds.recentItemId);
        floatGuideView = view.findViewById(AppIds.floatGuideId);
        analyzeView = view.findViewById(AppIds.analyzeId);
        remainCountText = view.findViewById(AppIds.remainCountId);
        // analyzeView must exist in the layout, because the listener is set on it directly.
        analyzeView.setOnClickListener(v -> onAnalyzeClick(v));
    }

    private List<PlayListInfo> loadPlaylists() {
        // Only rows with source_type 0 and playlist_type 0; rows with another source_type are
        // grouped under the favorite-playlists entry instead.
        String selection = "source_type=0" + " AND " + "playlist_type" + "=" + 0;
        List<PlayListInfo> playlists = MusicDbHelper.queryPlayLists(Framework.getContext(), selection, null);

        List<PlayListInfo> defaultList = buildDefaultPlaylists(true);
        // The built-in entries are inserted in front, so they stay at the top above the queried
        // rows.
        playlists.addAll(0, defaultList);
        PlayListInfo item = new PlayListInfo();
        // Built-in entries use -1, and this trailing entry is marked with -101.
        item.id = -101L;
        playlists.add(item);

        return playlists;
    }

    /**
     * With needCount false it leaves out the podcast and favorite-playlist entries and skips every
     * count and the most-played lookup.
     */
    private List<PlayListInfo> buildDefaultPlaylists(boolean needCount) {
        List<PlayListInfo> roots = new ArrayList<>();
        PlayListInfo item = new PlayListInfo();
        item.id = -1L;
        item.playListType = PlayListType.FAVORITE_MUSIC;
        item.name = getContext().getString(AppStrings.nameFavoriteMusic);
        item.artworkUrl = UrlSigner.prependPath("res/img/normal/like.webp");
        item.orderType = MusicDbHelper.getFavoriteOrderType();
        if (needCount) {
            PlaylistProvider provider = PlaylistProviderRegistry.forType(item.playListType);
            item.songCount = provider.count(getContext(), null);
        }
        roots.add(item);

        item = new PlayListInfo();
        item.id = -1L;
        item.playListType = PlayListType.OFFLINE_MUSIC;
        item.name = getContext().getString(AppStrings.nameOfflineMusic);
        if (needCount) {
            PlaylistProvider provider = PlaylistProviderRegistry.forType(item.playListType);
            item.songCount = provider.count(Framework.getContext(), null);
        }
        roots.add(item);

        item = new PlayListInfo();
        item.id = -1L;
        item.playListType = PlayListType.MOST_PLAYED;
        item.name = getString(AppStrings.nameMostPlayed);
        // Most played needs media permission; without it the entry keeps no artwork or last track.
        if (needCount && PermissionUtils.hasMediaPermission(getContext())) {
            PlaylistProvider provider = PlaylistProviderRegistry.forType(item.playListType);
            // Asks the provider for a single item and uses only its track and poster for this
            // entry.
            List<MusicItemInfo> itemList = provider.loadItems(Framework.getContext(), item, 1);
            if (!CollectionUtils.isEmpty(itemList)) {
                item.lastPlayInfo = itemList.get(0).getTrack();
                item.artworkUrl = itemList.get(0).getPosterUrl();
            }
        }
        roots.add(item);

        if (needCount) {
            PlayListType playListType = PlayListType.PODCAST;
            PlaylistProvider provider = PlaylistProviderRegistry.forType(playListType);
            item = new PlayListInfo();
            item.id = -1L;
            item.playListType = playListType;
            item.name = getContext().getString(AppStrings.namePodcast);
            item.songCount = provider.count(getContext(), item);
            // Podcasts are listed only with at least one item; a count of 0 drops the entry.
            if (item.songCount > 0) {
                roots.add(item);
            }
        }

        if (needCount) {
            String selection = "source_type!=0" + " AND " + "playlist_type" + "=" + 0;
            List<PlayListInfo> playlists = MusicDbHelper.queryPlayLists(getContext(), selection, null);
            if (!CollectionUtils.isEmpty(playlists)) {
                PlayListInfo playlist = new PlayListInfo();
                playlist.id = -1L;
                playlist.playListType = PlayListType.FAVORITE_PLAYLIST;
                playlist.name = getContext().getString(AppStrings.nameFavoritePlaylists);
                // songCount here holds the number of matching playlists; for example, three such
                // rows give 3.
                playlist.songCount = playlists.size();

                roots.add(playlist);
            }
        }

        // Charts appear only outside fake-status mode and when YTM search is not supported.
        if (!Framework.getConfig().isFakeStatus()) {
            if (!Framework.getConfig().supportYTMSearch()) {
                item = new PlayListInfo();
                item.id = -1L;
                item.playListType = PlayListType.CHARTS;
                item.name = getString(AppStrings.nameCharts);
                item.description = getString(AppStrings.descriptionCharts);
                roots.add(item);
            }
        }
        return roots;
    }

    private void onAnalyzeClick(View v) {
        showAnalyzeDialog();
    }

    private void updateAdapter(List<PlayListInfo> playlists) {
        // The worker can finish after the activity or view is gone; the result is then dropped.
        if (ThreadUtils.isActivityAlive(getContext()) && playlistRecycler != null) {
            playlistAdapter.setItems(playlists);
        }
    }

    private void loadPlaylistsAsync() {
        List<PlayListInfo> playlists = loadPlaylists();
        // The query work stays on the worker thread, and only the adapter update moves to the UI
        // thread.
        ThreadUtils.runOnUiThread(() -> updateAdapter(playlists));
    }

    private void onRefresh() {
        refreshPlaylists();
    }

    private void refreshPlaylists() {
        // Each call queues its own load, and each load posts its own result, so the adapter keeps
        // whichever result is posted last.
        TaskExecutor.execute(() -> loadPlaylistsAsync(), true);
    }

    /**
     * Held in a field so onDestroyView can unregister the same instance.
     */
    private ListenerRegistry.Task refreshTask = new ListenerRegistry.Task() {
        @Override
        public void run() {
            refreshPlaylists();
        }
    };

    /**
     * Also held in a field for unregistering; it goes through onRefresh to refreshPlaylists.
     */
    private Runnable refreshRunnable = () -> {
        onRefresh();
    };

    private void showAnalyzeDialog() {
        PromptDialog promptDialog = new PromptDialog(getContext());
        promptDialog.show();
    }

    /**
     * Protected so a subclass can supply another adapter; onViewCreated calls it once.
     */
    protected PlaylistAdapter createAdapter(Context context, List<PlayListInfo> items) {
        return new PlaylistAdapter(context, buildDefaultPlaylists(false));
    }

    /**
     * Delivered on the main thread, so views are changed directly; events arrive only between
     * register in onViewCreated and unregister in onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnalyzeEvent(AnalyzeProcessEvent event) {
        // A remain of 0 hides the analyze view; 5 shows it with the text "5".
        analyzeView.setVisibility(event.remain == 0 ? View.GONE : View.VISIBLE);
        remainCountText.setText(String.valueOf(event.remain));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters the same field instances that were registered, so neither watcher refreshes
        // this fragment afterwards.
        ListenerRegistry.getInstance().unregister(getContext(), refreshRunnable);
        ListenerRegistry.getInstance().unregister(getContext(), refreshTask);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so counts changed while the fragment was paused show up.
        refreshPlaylists();

        floatGuideView.onResume();
    }
}
