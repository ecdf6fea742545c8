/*
 * Lists the folders that hold media of one type, with a header button and an add control that
 * opens the system folder picker. On view creation the fragment binds views, reads its arguments,
 * builds the adapter and starts a load. loadFolders runs through TaskExecutor: it queries the
 * database, merges in the saved scan folders, marks hidden ones, sorts, and posts the result to
 * showFolders on the UI thread. The loading container is shown before the first load and hidden
 * once results arrive. A registered task reloads the list when folder or music content changes,
 * and onDestroyView unregisters it.
 */
package app.player.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.LazyLoadFragment;
import app.base.ToolbarBaseActivity;
import app.dialog2.ActionConfirmDialog;
import adapter.HeaderAdapterWrapper;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.ui.adapter.FolderAdapter;
import toast.ToastUtils;

import com.galvalia.music.base.ui.MediaFolderActivity;
import com.galvalia.music.base.util.MusicScanFolderHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.Folder;
import com.torlabex.download.engine.db.FolderContract;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ScopedStorageUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderListFragment extends LazyLoadFragment {
    /**
     * Loading indicator found by the loadingView id; refreshFolders(true) shows it and showFolders
     * hides it.
     */
    private ViewGroup container;
    private View actionButton;
    private View addButton;
    private RecyclerViewForEmpty recyclerView;
    private FolderAdapter adapter;
    /**
     * Read from the "mediaType" argument, defaulting to 0. It filters the database query, is
     * passed to the adapter and the scan-folder helper, and is forwarded to MediaFolderActivity.
     */
    private int mediaType;
    /**
     * Reloads without showing the loading container, so change notifications refresh the list
     * quietly.
     */
    private Runnable refreshTask = new ListenerRegistry.Task() {
        @Override
        public void run() {
            reload();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated so change notifications stop reloading
        // into a fragment whose views are gone.
        ListenerRegistry.getInstance().unregister(getContext(), refreshTask);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // getArguments() is not null-checked here, so the fragment must be created with an
        // arguments bundle.
        mediaType = getArguments().getInt("mediaType", 0);
        if (getArguments().getBoolean("hideActionBtn")) {
            actionButton.setVisibility(View.GONE);
        }
        // The adapter must exist before refreshFolders, because showFolders writes into it.
        setupRecyclerView();
        refreshFolders(true);

        // Each change on the folder or music content URI runs refreshTask, which calls reload.
        ListenerRegistry.getInstance().register(getContext(), refreshTask,
                50, FolderContract.CONTENT_URI, MusicContract.CONTENT_URI);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.recyclerView);
        container = view.findViewById(ViewIds.loadingView);

        // actionButton and addButton both resolve to the view with id actionBtn, so the add click
        // listener and the hideActionBtn visibility act on the same view.
        actionButton = view.findViewById(ViewIds.actionBtn);
        addButton = view.findViewById(ViewIds.actionBtn);
        addButton.setOnClickListener(this::onAddClicked);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Starts with an empty list; showFolders later replaces the contents.
        adapter = createAdapter(getContext(), new ArrayList<>(), mediaType);
        recyclerView.setLayoutManager(layoutManager);

        // Wrapping puts the header row, the MediaFolderActivity button, above the folder rows.
        HeaderAdapterWrapper headerAdapterWrapper = new HeaderAdapterWrapper(adapter);
        View headerView = createHeaderView();
        headerAdapterWrapper.addHeaderView(headerView);
        recyclerView.setAdapter(headerAdapterWrapper);
    }

    /**
     * Override point for subclasses that need their own adapter.
     */
    protected FolderAdapter createAdapter(Context context, List<Folder> folders, int type) {
        return new FolderAdapter(context, folders, mediaType);
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(getContext()).inflate(LayoutIds.folderListHeader, null);
        View button = headerView.findViewById(ViewIds.mediaFolderBtn);
        ViewGroup.LayoutParams lps = button.getLayoutParams();
        // The button is stretched to the full screen width only when it already has layout params;
        // otherwise its inflated size is kept.
        if (lps != null) {
            lps.width = ThreadUtils.getScreenWidth(getContext());
            button.setLayoutParams(lps);
        }
        button.setOnClickListener(this::onMoreClicked);
        return headerView;
    }

    /**
     * Override point; any replacement layout must contain the recyclerView, loadingView and
     * actionBtn ids that bindViews looks up.
     */
    protected int getLayoutId() {
        return LayoutIds.folderListFragment;
    }

    private void onAddClicked(View v) {
        showAddDialog();
    }

    private void onMoreClicked(View v) {
        Intent intent = new Intent(getContext(), MediaFolderActivity.class);
        intent.putExtra("mediaType", mediaType);
        startActivity(intent);
    }

    private void addFolderToAdapter(String path) {
        // Guards against a picker result arriving after the views are gone.
        if (recyclerView == null || adapter == null) {
            return;
        }
        adapter.addFolder(createFolder(path));
    }

    /**
     * Builds a Folder from a path alone, with the last path segment as its name; for example
     * "/a/b/Music" gives "Music".
     */
    private Folder createFolder(String path) {
        final Folder folder = new Folder();
        folder.path = path;
        folder.name = new File(folder.path).getName();
        return folder;
    }

    private void hideContainer() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    private void showContainer() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    private void onFolderPicked(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick does nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        SLogger.d("grant uri, uri: " + data.getData());
        // Maps the tree URI to a file path. An empty result means the mapping failed, so the user
        // gets the failure toast and nothing is saved.
        String path = ScopedStorageUtils.getFilePath(data.getData());
        if (TextUtils.isEmpty(path)) {
            ToastUtils.makeText(Framework.getContext(), StringIds.operationFailed).show();
            return;
        }
        // The folder appears in the list at once and is saved as a scan folder for this media
        // type.
        addFolderToAdapter(path);
        MusicScanFolderHelper.addScanFolder(getContext(), mediaType, path);
        try {
            // Keeps only the read and write grant bits the picker returned, because
            // takePersistableUriPermission accepts only granted flags. A failure is only logged,
            // so the folder stays added.
            final int takeFlags = data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContext().getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
        } catch (Exception e) {
            SLogger.e("take persistable uri permission error", e);
        }
    }

    private void markHiddenFolders(List<Folder> folders) {
        final List<String> scanFolders = new ArrayList<>(MusicScanFolderHelper.getScanFolders(getContext(), mediaType));
        if (!CollectionUtils.isEmpty(scanFolders)) {
            // Appends each saved scan folder missing from the query result, so folders the user
            // added appear even with no media in the database. The duplicate check relies on
            // Folder's equals.
            for (String sp : scanFolders) {
                final Folder folder = createFolder(sp);
                if (!folders.contains(folder)) {
                    folders.add(folder);
                }
            }
        }
        // Every folder, whether queried or added, gets its isHide flag from the database.
        for (Folder f : folders) {
            f.isHide = MusicDbHelper.isFolderMostlyHidden(getContext(), 0, f.path);
        }
    }

    private void loadFolders() {
        // For example, with mediaType 0 the final selection is "file_path is not null AND
        // media_type=0 AND folder is not null AND video_source_id=0".
        String selection = "file_path is not null AND media_type=" + mediaType;
        selection = selection + " AND folder is not null";
        selection = selection + " AND video_source_id=0";
        final List<Folder> folders = MusicDbHelper.getFolders(Framework.getContext(), selection);
        markHiddenFolders(folders);
        // Sorting by Folder's natural order and then reversing shows that order descending.
        Collections.sort(folders);
        Collections.reverse(folders);
        // The database work stays on the executor; only the adapter update is posted to the UI
        // thread.
        ThreadUtils.runOnUiThread(() -> showFolders(folders));
    }

    private void showFolders(List<Folder> folders) {
        // Results arrive asynchronously, so the host activity may already be gone.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        // The empty view is inflated only once per RecyclerView.
        if (recyclerView != null && !recyclerView.hasSetEmptyView()) {
            View emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.folderEmptyView, null);
            recyclerView.setEmptyView(emptyView);
        }

        adapter.setFolders(folders);
        hideContainer();
    }

    /**
     * The first load passes true and change-driven reloads pass false, so only the first load
     * shows the loading container.
     */
    private void refreshFolders(boolean autoShowContainer) {
        if (autoShowContainer) {
            showContainer();
        }

        TaskExecutor.execute(() -> loadFolders(), true);
    }

    private void showAddDialog() {
        ActionConfirmDialog dialog = new ActionConfirmDialog(getContext());
        dialog.setOnConfirmListener(() -> {
            openFolderPicker();
        });
        dialog.show();
    }

    private void openFolderPicker() {
        // The picker is launched from the top tracked activity, not from this fragment, and its
        // result returns through that activity's startForResult callback.
        final Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null) {
            ToastUtils.makeText(Framework.getContext(), StringIds.operationFailed).show();
            return;
        }
        // Any exception, including a top activity that is not a ToolbarBaseActivity, ends in the
        // failure toast.
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The persistable grant requested here lets onFolderPicked keep access to the tree
            // beyond this session.
            intent.setFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            ((ToolbarBaseActivity) activity).startForResult(intent, (requestCode, resultCode, data) -> {
                onFolderPicked(requestCode, resultCode, data);
            });
        } catch (Exception ex) {
            ToastUtils.makeText(Framework.getContext(), StringIds.operationFailed).show();
        }
    }

    private void reload() {
        refreshFolders(false);
    }
}
