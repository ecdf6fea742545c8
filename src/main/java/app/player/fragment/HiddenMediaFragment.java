/*
 * Lists the media items of one type that are marked hidden in the database. After binding the
 * RecyclerView and building the adapter, refresh runs the query through TaskExecutor and posts the
 * items to showHiddenMedia on the UI thread. A task registered on the music content URI reruns the
 * query on each change, and onDestroyView unregisters it.
 */
package app.player.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.LazyLoadFragment;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.ui.adapter.MusicAdapter;

import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

public class HiddenMediaFragment extends LazyLoadFragment {
    private RecyclerViewForEmpty recyclerView;
    private MusicAdapter adapter;
    /**
     * Read from the "mediaType" argument, defaulting to 2; it filters the query and is passed to
     * the adapter.
     */
    private int mediaType;

    private Runnable refreshTask = new ListenerRegistry.Task() {
        @Override
        public void run() {
            reload();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ListenerRegistry.getInstance().unregister(getContext(), refreshTask);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // getArguments() is not null-checked, so an arguments bundle is required.
        mediaType = getArguments().getInt("mediaType", 2);
        setupRecyclerView();
        // The adapter must exist before refresh, because the result is written into it.
        refresh();

        ListenerRegistry.getInstance().register(getContext(), refreshTask,
                50, MusicContract.CONTENT_URI);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.hiddenMediaFragment, container, false);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.recyclerView);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new MusicAdapter(getContext(), new ArrayList<>(), mediaType);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void showHiddenMedia(List<MusicItemInfo> mediaItems) {
        // Drops results that arrive after the host activity is gone.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        // The empty view is inflated once and then kept.
        if (recyclerView != null && !recyclerView.hasSetEmptyView()) {
            View emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.hiddenMediaEmptyView, null);
            recyclerView.setEmptyView(emptyView);
        }
        adapter.setItems(mediaItems);
    }

    private void loadHiddenMedia() {
        // For example, mediaType 2 gives "is_hidden=1 AND media_type=2 AND title!='system'", which
        // excludes items titled system.
        String selection = "is_hidden=1 AND media_type=" + mediaType;
        selection = selection + " AND title!='system'";
        final List<MusicItemInfo> mediaItems = MusicDbHelper.getMusicItems(Framework.getContext(), selection, null);
        ThreadUtils.runOnUiThread(() -> showHiddenMedia(mediaItems));
    }

    private void refresh() {
        TaskExecutor.execute(() -> loadHiddenMedia(), true);
    }

    /**
     * Called by refreshTask on every change to the music content URI.
     */
    private void reload() {
        refresh();
    }
}
