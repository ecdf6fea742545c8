/*
 * Shows a two-column grid of artist rows queried through AlbumArtistDao, with a MyStationsView
 * header unless the fake-status config flag is set. onViewCreated builds the adapter and starts a
 * load; queryTracks runs inside a TaskExecutor task, and updateList applies the result on the UI
 * thread. A Runnable registered with ListenerRegistry triggers reloads without the progress
 * container until onDestroyView unregisters it. The empty view, with its media-permission button
 * and scan guide, is built on the first delivered result and re-checked in onResume. Subclasses
 * change the data and the empty layout by overriding queryTracks and createEmptyView.
 */
package app.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import permission.PermissionUtils;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.music.base.thirdapi.apple.AppleApi;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.ArtistTable;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.music.ui.StoragePermissionActivity;
import com.torlabex.music.ui.view.MyStationsView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import com.dalmelia.lib.widget.VGridLayoutManager;

import app.ui.adapter.ArtistAdapter2;
import adapter.HeaderAdapterWrapper;
import app.base.LazyLoadFragment;
import app.res.AppIds;
import app.res.AppLayouts;

import java.util.ArrayList;
import java.util.List;

public class LibraryTracksFragment extends LazyLoadFragment {

    private RecyclerViewForEmpty recyclerView;
    private ViewGroup progressContainer;
    private ArtistAdapter2 adapter;

    /**
     * Kept in a final field because each evaluation of this::refreshTracks creates a new object;
     * register and unregister must receive the same instance for the unregister to match.
     */
    private final Runnable refreshRunnable = this::refreshTracks;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppLayouts.fragment_library_tracks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // The adapter starts with an empty list and is filled only when updateList runs.
        GridLayoutManager gridLayoutManager = new VGridLayoutManager(getContext(), 2);
        adapter = new ArtistAdapter2(getContext(), new ArrayList<>());
        recyclerView.setLayoutManager(gridLayoutManager);
        MyStationsView myStationsView = new MyStationsView(getContext());
        HeaderAdapterWrapper headerAdapterWrapper = new HeaderAdapterWrapper(adapter);
        // When the fake-status flag is false, MyStationsView becomes a header and the spacing
        // decoration gets an extra argument 1; otherwise there is no header and the shorter
        // constructor is used.
        if (!Framework.getConfig().isFakeStatus()) {
            headerAdapterWrapper.addHeaderView(myStationsView);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(gridLayoutManager.getSpanCount(), 8, 1));
        } else {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(gridLayoutManager.getSpanCount(), 8));
        }
        recyclerView.setAdapter(headerAdapterWrapper);

        // The first load shows the progress container, which updateList hides once the result
        // arrives.
        loadTracks(true);

        // The registry runs refreshRunnable for ArtistTable.contentUri, with a 200L argument; each
        // run reloads the list without touching the progress container.
        ListenerRegistry.getInstance().register(getContext(), refreshRunnable, 200L, ArtistTable.contentUri);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty view exists only after the first updateList, so before that nothing here
        // changes; coming back from the permission screen re-evaluates the button and the guide.
        View emptyView = recyclerView.getEmptyView();
        if (emptyView != null) {
            boolean hasMediaPermission = PermissionUtils.hasMediaPermission(getContext());

            View grantPermissionBtn = emptyView.findViewById(AppIds.grant_permission_btn);
            if (grantPermissionBtn != null) {
                grantPermissionBtn.setVisibility(hasMediaPermission ? View.GONE : View.VISIBLE);
            }

            View readyGuideView = emptyView.findViewById(AppIds.scan_guide);
            if (readyGuideView != null) {
                // The scan guide shows only when permission is held and
                // showGuide("key_scan_completed", false) returns false.
                readyGuideView.setVisibility(hasMediaPermission && !SharePreferenceManager.showGuide("key_scan_completed", false) ? View.VISIBLE : View.GONE);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the same Runnable instance that was registered in onViewCreated, so the registry
        // stops calling back for this view.
        ListenerRegistry.getInstance().unregister(getContext(), refreshRunnable);
    }

    /**
     * Subclasses override this. The base version shows the grant button only while media
     * permission is missing.
     */
    protected View createEmptyView() {
        boolean hasMediaPermission = PermissionUtils.hasMediaPermission(getContext());
        View view = LayoutInflater.from(getContext()).inflate(AppLayouts.library_empty_view, null);
        View grantPermissionBtn = view.findViewById(AppIds.grant_permission_btn);
        grantPermissionBtn.setVisibility(hasMediaPermission ? View.GONE : View.VISIBLE);
        grantPermissionBtn.setOnClickListener((v) -> {
            onGrantPermissionClick(grantPermissionBtn, v);
        });
        return view;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(AppIds.recycler_view);
        progressContainer = view.findViewById(AppIds.progress_container);
    }

    /**
     * When withProgress is true, loading is shown now and hidden in updateList. The query result is always
     * applied on the main thread.
     */
    private void loadTracks(boolean withProgress) {
        if (withProgress) {
            showLoading();
        }
        TaskExecutor.execute(() -> fetchTracks(withProgress), true);
    }

    private void reloadTracks() {
        loadTracks(false);
    }

    private void refreshTracks() {
        postRefresh();
    }

    private void postRefresh() {
        // Moves to the UI thread before starting the reload, whatever thread the registry used to
        // call refreshRunnable.
        ThreadUtils.runOnUiThread(this::reloadTracks);
    }

    private void fetchTracks(boolean withProgress) {
        // Runs inside the TaskExecutor task, so a subclass's queryTracks runs there too. The
        // result is captured and handed to updateList on the UI thread.
        List artists = queryTracks();
        ThreadUtils.runOnUiThread(() -> updateList(artists, withProgress));
    }

    private void updateList(List artists, boolean withProgress) {
        // Drops results that arrive after the view is gone or the activity is no longer alive.
        if (recyclerView == null || !ThreadUtils.isActivityAlive(getContext())) {
            return;
        }
        // The empty view is created once, on the first delivered result, and reused by later
        // reloads.
        if (!recyclerView.hasSetEmptyView()) {
            recyclerView.setEmptyView(createEmptyView());
        }
        // Every load replaces the adapter's whole list with the new query result.
        adapter.setArtists(artists);
        if (withProgress) {
            hideLoading();
        }
    }

    private void showLoading() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    private void onGrantPermissionClick(View btn, View v) {
        boolean ok = false;
        // Permission may have been granted since the view was built, so it is checked again here.
        // If it is held, the button hides; otherwise StoragePermissionActivity opens.
        if (PermissionUtils.hasMediaPermission(getContext())) {
            btn.setVisibility(View.GONE);
            ok = true;
        }

        if (!ok) {
            startActivity(new Intent(getContext(), StoragePermissionActivity.class));
        }
    }

    public List getTracks() {
        // adapter is assigned in onViewCreated, so calling this earlier throws a
        // NullPointerException.
        return adapter.getArtists();
    }

    protected List queryTracks() {
        List<String> artistIds = MusicDbHelper.getArtistIds(Framework.getContext());
        StringBuffer quotedIds = new StringBuffer();
        String artistExp = "";
        if (!CollectionUtils.isEmpty(artistIds)) {
            for (String id : artistIds) {
                // single quotes are doubled so an id cannot break out of the SQL literal
                quotedIds.append("'" + String.valueOf(id).replace("'", "''") + "',");
            }
            artistExp = "apple_artist_id IN(" + quotedIds.substring(0, quotedIds.length() - 1) + ")";
        }
        // Example: ids [a1, b'2] give quotedIds 'a1','b''2', and the trailing comma is dropped at
        // the substring. The selection then reads (apple_artist_id IN('a1','b''2') OR
        // is_favorite=1) AND source_type=?. With no ids it is just (is_favorite=1) AND
        // source_type=?.
        artistExp = "(" + (quotedIds.length() > 0 ? artistExp + " OR " + "is_favorite=1" : "is_favorite=1") + ") AND source_type=?";
        artistExp += " AND name is not null";
        artistExp += " AND artist_url is not null";
        // YouTube overrides Apple or Spotify when the YTM params are available and the config
        // supports the music library. The chosen value binds to the single ? placeholder.
        String sourceType = AppleApi.isEnabled() ? "apple" : "spotify";
        if (YTMApiParams.get().isAvailable() && Framework.getConfig().supportMusicLibrary()) {
            sourceType = "youtube";
        }
        // The sort text puts favorites first, then orders by name, and carries LIMIT 100 for the
        // query.
        return AlbumArtistDao.queryAlbumArtists(Framework.getContext(), artistExp, new String[]{sourceType}, "is_favorite DESC,name LIMIT 100");
    }
}
