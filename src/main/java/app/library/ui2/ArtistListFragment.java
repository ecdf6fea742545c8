/*
 * Shows the sorted list of genre names from MusicDbHelper in a two-column grid and reloads it
 * whenever the album content URI reports a change. onViewCreated sets up the grid and adapter,
 * then refresh(true) shows the loading view and runs loadItems on TaskExecutor. loadItems queries
 * and sorts off the UI thread and posts showItems back to the UI thread. Change notifications from
 * ListenerRegistry go through refreshRunnable to reloadSilently, which reloads without showing the
 * loading view. The listener registered in onViewCreated is removed in onDestroyView.
 */
package app.library.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.torlabex.download.engine.db.AlbumTable;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import constants.ArtistConstants;

import app.base.LazyLoadFragment;
import app.music.adapter.ArtistAdapter;

import resources.AppIds;
import resources.AppLayouts;
import resources.AppStrings;

public class ArtistListFragment extends LazyLoadFragment {
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingView;

    private ArtistAdapter adapter;
    /**
     * Kept as one instance so that unregister in onDestroyView gets the same object that register
     * got; a new method reference written at each call site would be a different object.
     */
    private final Runnable refreshRunnable = this::onDataChanged;

    private void bindViews(View view) {
        recyclerView = view.findViewById(AppIds.recyclerView);
        loadingView = view.findViewById(AppIds.loadingView);
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showItems(List<String> items, boolean isLoading) {
        if (recyclerView == null) {
            return;
        }

        // The empty view is inflated and set only once per RecyclerView, however many reloads
        // follow.
        if (!recyclerView.hasSetEmptyView()) {
            View emptyView = LayoutInflater.from(getContext()).inflate(AppLayouts.categoryEmptyLayout, null);
            recyclerView.setEmptyView(emptyView);
        }

        adapter.setItems(items);

        // Silent reloads never showed the loading view, so only a loading refresh hides it.
        if (isLoading) {
            hideLoadingView();
        }
    }

    private void loadItems(boolean isLoading) {
        List<String> items = queryItems();
        // Sorting runs after queryItems appends the localized default name, so that name lands in
        // natural String order rather than at the end.
        Collections.sort(items);

        ThreadUtils.runOnUiThread(() -> showItems(items, isLoading));
    }

    private void onDataChanged() {
        scheduleRefresh();
    }

    private void reloadSilently() {
        refresh(false);
    }

    private List<String> queryItems() {
        List<String> genres = MusicDbHelper.getGenres(Framework.getContext());
        // Show the localized name instead of the stored placeholder value
        if (genres.contains(ArtistConstants.PLACEHOLDER_NAME)) {
            // remove(Object) drops only the first placeholder entry.
            genres.remove(ArtistConstants.PLACEHOLDER_NAME);
            genres.add(Framework.getContext().getString(AppStrings.defaultCategoryName));
        }
        return genres;
    }

    private void refresh(boolean isLoading) {
        if (isLoading) {
            showLoadingView();
        }
        TaskExecutor.execute(() -> loadItems(isLoading), true);
    }

    private void scheduleRefresh() {
        ThreadUtils.runOnUiThread(this::reloadSilently);
    }

    private void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ListenerRegistry.getInstance().unregister(getContext(), refreshRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), 8));

        adapter = new ArtistAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);

        refresh(true);

        // Registered after the first refresh is started; each change reported for
        // AlbumTable.contentUri runs refreshRunnable, with 200L handed to the registry as given.
        ListenerRegistry.getInstance().register(getContext(), refreshRunnable, 200L, AlbumTable.contentUri);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppLayouts.categoryListLayout, container, false);
    }
}
