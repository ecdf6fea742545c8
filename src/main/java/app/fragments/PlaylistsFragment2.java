/*
 * Shows a non-scrolling list of playlist rows. Built-in category rows come first, then user
 * playlists read from the database, then a final entry with id -101. onViewCreated sets up the
 * adapter at once with a quick list that skips counts and artwork. onResume and two content-change
 * listeners then call scheduleReload, which builds the full list on a background task and hands it
 * to the adapter on the UI thread. The listeners are registered in onViewCreated and removed in
 * onDestroyView, using the same Runnable instances.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.LazyLoadFragment;
import app.music.adapter.PlaylistAdapter;
import app.playlist.provider.PlaylistProviderRegistry;
import permission.PermissionUtils;
import app.res.AppIds;
import app.res.AppLayouts;
import app.res.AppStrings;

import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.tmdb.db.TmdbDBHelper;
import com.mpplay.tmdb.model.TmdbMediaItemInfo;
import com.mpplay.tmdb.util.TmdbCacheHelper;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListTable;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistsFragment2 extends LazyLoadFragment {


    private RecyclerView recyclerView;

    private PlaylistAdapter adapter;

    /**
     * Registered against PlayListTable.playListUri; like refreshRunnable, it ends in
     * scheduleReload.
     */
    private Runnable reloadRunnable = new ListenerRegistry.Task() {
        @Override
        public void run() {
            scheduleReload();
        }
    };
    private Runnable refreshRunnable = () -> reloadPlaylists();

    private void bindViews(View view) {
        recyclerView = view.findViewById(AppIds.recycler_view);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * Both this and createAdapter are protected hooks, so a subclass can change the layout or the
     * adapter without touching the load logic.
     */
    protected int getLayoutRes() {
        return AppLayouts.fragment_playlists;
    }

    protected PlaylistAdapter createAdapter(Context context, List playlists) {
        return new PlaylistAdapter(context, playlists);
    }


    /**
     * Selects rows with source_type=0 and playlist_type=1, and inserts the category rows at index
     * 0 so they come before them. It appends a PlayListInfo that has only id -101L set, so that
     * entry is always last.
     */
    private List buildPlaylists() {
        String filterCondition = "source_type=0"
                + " AND " + "playlist_type" + "=" + 1;
        List playlists = MusicDbHelper.queryPlayLists(getContext(), filterCondition, null);
        playlists.addAll(0, buildPlaylistInfos(true));

        PlayListInfo addPlaylist = new PlayListInfo();
        addPlaylist.id = -101L;
        playlists.add(addPlaylist);
        return playlists;
    }

    /**
     * Every category row has id -1 and is told apart by playListType. Favorite videos always
     * appear. The media-library row appears when hasTmdbMedia is true, and other-videos needs that
     * plus includeSongCount. Offline and most-played appear only when hasTmdbMedia is false. The
     * favorite-playlists row needs includeSongCount and at least one matching database row. With
     * includeSongCount false, counts are skipped except on the media-library row.
     */
    private List buildPlaylistInfos(boolean includeSongCount) {
        List playlists = new ArrayList();

        {
            PlayListInfo playlist = new PlayListInfo();
            playlist.id = -1;
            playlist.playListType = PlayListType.FAVORITE_VIDEO;
            playlist.playlistMediaType = 1;
            playlist.name = getContext().getString(AppStrings.favorite_videos);
            playlist.orderType = MusicDbHelper.getFavoriteOrderType();
            if (includeSongCount) {
                playlist.songCount = PlaylistProviderRegistry.forType(playlist.playListType).count(getContext(), null);
            }
            playlists.add(playlist);
        }

        if (hasTmdbMedia()) {
            PlayListInfo playlist = new PlayListInfo();
            playlist.id = -1;
            playlist.playListType = PlayListType.TMDB;
            playlist.name = getContext().getString(AppStrings.media_library);

            // Artwork is the first non-empty backdropPath in the cached media; if none is found,
            // artworkUrl stays unset while songCount is still filled.
            if(!CollectionUtils.isEmpty(TmdbCacheHelper.getAllMedias())) {
                for (TmdbMediaItemInfo info : TmdbCacheHelper.getAllMedias()) {
                    if (!TextUtils.isEmpty(info.backdropPath)) {
                        playlist.artworkUrl = info.backdropPath;
                        break;
                    }
                }
                playlist.songCount = TmdbCacheHelper.getTotalMovieTVItems();
            }
            playlists.add(playlist);
        }

        if (includeSongCount && hasTmdbMedia()) {
            PlayListInfo playlist = new PlayListInfo();
            playlist.id = -1;
            playlist.playListType = PlayListType.OTHER_VIDEOS;
            playlist.name = getContext().getString(AppStrings.other_videos);

            // Artwork is the poster of the first item with a non-empty poster URL from this list.
            // The count comes from the cache, not from the list size.
            List<MusicItemInfo> list = TmdbDBHelper.loadOtherData(Framework.getContext(), 20);
            if(!CollectionUtils.isEmpty(list)) {
                for (MusicItemInfo itemInfo : list) {
                    if (!TextUtils.isEmpty(itemInfo.getPosterUrl())) {
                        playlist.artworkUrl = itemInfo.getPosterUrl();
                        break;
                    }
                }
                playlist.songCount = TmdbCacheHelper.getOthersItemCount();
            }
            playlists.add(playlist);
        }

        if (!hasTmdbMedia()) {
            PlayListInfo playlist = new PlayListInfo();
            playlist.id = -1;
            playlist.playListType = PlayListType.OFFLINE_VIDEO;
            playlist.name = getContext().getString(AppStrings.offline_videos);
            if (includeSongCount) {
                playlist.songCount = PlaylistProviderRegistry.forType(playlist.playListType).count(Framework.getContext(), null);
            }
            playlists.add(playlist);
        }

        if (!hasTmdbMedia()) {
            PlayListInfo playlist = new PlayListInfo();
            playlist.id = -1;
            playlist.playListType = PlayListType.MOST_PLAYED_VIDEO;
            playlist.playlistMediaType = 1;
            playlist.name = getString(AppStrings.most_played_videos);
            if (includeSongCount) {
                // Without media permission, this row gets neither last-play info nor artwork. Its
                // songCount is never set.
                if (PermissionUtils.hasMediaPermission(getContext())) {
                    List list = PlaylistProviderRegistry.forType(playlist.playListType).loadItems(Framework.getContext(), playlist, 1);
                    if (!CollectionUtils.isEmpty(list)) {
                        playlist.lastPlayInfo = ((MusicItemInfo) list.get(0)).getTrack();
                        playlist.artworkUrl = ((MusicItemInfo) list.get(0)).getPosterUrl();
                    }
                }
            }
            playlists.add(playlist);
        }

        if (includeSongCount) {
            // The inverse of the filter in buildPlaylists: rows whose source_type is not 0.
            String filterCondition = "source_type!=0"
                    + " AND " + "playlist_type" + "=" + 1;
            List favoritePlaylistList = MusicDbHelper.queryPlayLists(Framework.getContext(), filterCondition, null);
            if (!CollectionUtils.isEmpty(favoritePlaylistList)) {
                PlayListInfo playlist = new PlayListInfo();
                playlist.id = -1;
                playlist.playListType = PlayListType.FAVORITE_PLAYLIST;
                playlist.name = getContext().getString(AppStrings.favorite_playlists);
                // Here songCount holds the number of matching playlists, not songs; for example,
                // three such rows give 3.
                playlist.songCount = favoritePlaylistList.size();
                playlists.add(playlist);
            }
        }
        return playlists;
    }

    /**
     * If the config flag is off, the result is false without reading the cache.
     */
    private boolean hasTmdbMedia() {
        if (!Framework.getConfig().supportTMDB()) {
            return false;
        }
        return TmdbCacheHelper.getTotalMovieTVItems() > 0;
    }

    private void applyPlaylists(List playlists) {
        // The background build can finish after the view is destroyed or the fragment is detached,
        // so the result is dropped in that case.
        if (recyclerView == null || getContext() == null) {
            return;
        }
        adapter.setItems(playlists);
    }

    /**
     * Runs off the UI thread. If the build throws, the error is logged and the adapter keeps its
     * previous list.
     */
    private void loadPlaylistsInBackground() {
        try {
            List playlists = buildPlaylists();
            ThreadUtils.runOnUiThread(() -> applyPlaylists(playlists));
        } catch (Exception e) {
            SLogger.e("load playlists error", e);
        }
    }

    private void reloadPlaylists() {
        scheduleReload();
    }
    protected void scheduleReload() {
        TaskExecutor.execute(() -> loadPlaylistsInBackground(), true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering needs the exact Runnable instances passed to register in onViewCreated,
        // which is why they are held in fields.
        ListenerRegistry.getInstance().unregister(getContext(), refreshRunnable);
        ListenerRegistry.getInstance().unregister(getContext(), reloadRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume, so counts picked up while the fragment was hidden show up when
        // it returns.
        scheduleReload();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Vertical scrolling is turned off in the layout manager, so the RecyclerView does not
        // scroll by itself.
        LinearLayoutManager llm = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        llm.setOrientation(RecyclerView.VERTICAL);
        // Built on the UI thread with includeSongCount false, so no count, artwork or
        // favorite-playlist queries run here. User playlists and the -101 entry appear only after
        // the first background reload.
        adapter = createAdapter(getContext(), buildPlaylistInfos(false));
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        // The two listeners watch different URIs and are registered with the values 200 and 2000.
        ListenerRegistry.getInstance().register(getContext(), reloadRunnable, 200, PlayListTable.playListUri);
        ListenerRegistry.getInstance().register(getContext(), refreshRunnable, 2000, MusicContract.contentUri);
    }
}
