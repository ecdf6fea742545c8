/*
 * Lists the media folders for one media type, taken from the "mediaType" extra. Folders with
 * stored files are read from the database, and folders the user added for scanning are merged in.
 * Loading runs on a background task and posts the result to the UI thread. A ListenerRegistry
 * registration reloads the list without the progress view whenever the music content Uri changes.
 * On newer platform versions, a bottom button lets the user pick a directory through the document
 * tree picker. A picked directory is shown at once, saved as a scan folder and granted persistable
 * access. The menu resets scanning or opens the hidden files screen.
 */
package com.galvalia.music.base.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.ToolbarBaseActivity;
import app.dialog2.ActionConfirmDialog;
import tasks.ScanResetTask;
import app.resources.LayoutIds;
import resources.MenuIds;
import app.resources.StringIds;
import resources.ViewIds;
import app.ui.adapter.FolderAdapter;

import com.galvalia.music.base.util.MusicScanFolderHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.Folder;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ScopedStorageUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaFolderActivity extends ToolbarBaseActivity {

    private View addFolderButton;
    private View addFolderView;
    private FolderAdapter folderAdapter;
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingContainer;
    private int mediaType;

    /**
     * Held in a field so that the same instance can be unregistered in onDestroy.
     */
    private Runnable refreshTask = new ListenerRegistry.Task() {
        @Override
        public void run() {
            reloadFolders();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_media_folder);

        initViews();

        setTitleRes(StringIds.lib_media_folder);
        final String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }

        mediaType = getIntent().getIntExtra("mediaType", 0);

        // The add-folder area is shown only above Android Q (API 29), where folders are picked
        // through the document tree picker.
        addFolderView.setVisibility(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? View.GONE : View.VISIBLE);

        setupRecyclerView();
        loadFolders(true);
        // Registered after the first load so that later changes to MusicContract.contentUri
        // trigger reloadFolders; the entry is removed in onDestroy.
        ListenerRegistry.getInstance().register(getContext(), refreshTask, 50L, MusicContract.contentUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_folder, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerRegistry.getInstance().unregister(getContext(), refreshTask);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_reset) {
            // The reset task and the success toast do not wait for each other; the folder list
            // then refreshes through the registered content listener, if the task changes that
            // content.
            ScanResetTask.run();
            ToastUtils.success(Framework.getContext(), StringIds.reset_title).show();
        } else if (item.getItemId() == ViewIds.menu_hidden) {
            startActivity(new Intent(this, HiddenFilesActivity.class));
        }
        return true;
    }

    private void loadFolders(boolean showProgress) {
        if (showProgress) {
            showProgress();
        }
        // queryFolders runs on the executor's thread and posts its result back to the UI itself.
        TaskExecutor.execute(this::queryFolders, true);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        folderAdapter = new FolderAdapter(this, new ArrayList<>(), mediaType);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(folderAdapter);
    }

    private void onAddFolderClick(View v) {
        showAddFolderDialog();
    }

    /**
     * Only RESULT_OK in resultCode goes on; cancelling the picker changes nothing.
     */
    private void onFolderPicked(int requestCode, int resultCode, Intent data) {
        // The requestCode is ignored because this callback is bound to a single startForResult
        // call.
        if (resultCode != RESULT_OK) {
            return;
        }

        SLogger.d("grant uri, uri: " + data.getData());
        // A tree Uri that cannot be mapped to a file path is rejected with a toast before anything
        // is saved.
        String filePath = ScopedStorageUtils.getFilePath(data.getData());
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.makeText(Framework.getContext(), StringIds.open_failed).show();
            return;
        }

        // The folder is added to the adapter right away for quick feedback and is stored as a scan
        // folder, so later queries merge it in as well.
        addFolderToAdapter(filePath);
        MusicScanFolderHelper.addScanFolder(this, mediaType, filePath);

        try {
            // Only the read and write bits that the picker actually granted are kept. A failure is
            // logged, and the folder stays added.
            getContentResolver().takePersistableUriPermission(
                    data.getData(),
                    data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            );
        } catch (Exception e) {
            SLogger.e("take persistable uri permission error", e);
        }
    }

    private void queryFolders() {
        // For mediaType 1 this gives "file_path is not null AND media_type=1 AND folder is not
        // null AND video_source_id=0".
        String where = "file_path is not null AND media_type=" + mediaType;
        where += " AND folder is not null";
        where += " AND video_source_id=0";
        List<Folder> folders = MusicDbHelper.getFolders(this, where);
        mergeScannedFolders(folders);
        sortFolders(folders);

        // The list is built, merged and sorted off the UI thread; only showing it happens on the
        // UI thread.
        ThreadUtils.runOnUiThread(() -> showFolders(folders));
    }

    private void mergeScannedFolders(List<Folder> folders) {
        // The scan folders are copied into a new list before they are iterated.
        List<String> scanFolders = new ArrayList<>(MusicScanFolderHelper.getScanFolders(this, mediaType));
        if (!CollectionUtils.isEmpty(scanFolders)) {
            for (String scanFolder : scanFolders) {
                Folder folder = createFolder(scanFolder);
                // A scanned path is skipped when the list already contains an equal Folder.
                if (!folders.contains(folder)) {
                    folders.add(folder);
                }
            }
        }

        for (Folder folder : folders) {
            // The hidden flag is computed for every folder, including the merged scan folders, so
            // each one costs a database query.
            folder.isHide = MusicDbHelper.isFolderMostlyHidden(this, 0, folder.path);
        }
    }

    private void sortFolders(List<Folder> folders) {
        Collections.sort(folders);
        // The folders are sorted by Folder's natural order and then reversed, which puts them in
        // descending order.
        Collections.reverse(folders);
    }

    private void showFolders(List<Folder> folders) {
        // The empty view is inflated only on the first load; reloads keep the one already set.
        if (!recyclerView.hasSetEmptyView()) {
            View emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.empty_folder_view, null);
            recyclerView.setEmptyView(emptyView);
        }

        folderAdapter.setFolders(folders);
        hideProgress();
    }

    private void addFolderToAdapter(String path) {
        if (recyclerView != null && folderAdapter != null) {
            folderAdapter.addFolder(createFolder(path));
        }
    }

    private Folder createFolder(String path) {
        Folder folder = new Folder();
        folder.path = path;
        File file = new File(folder.path);
        // The name is the last path segment, so "/storage/emulated/0/Music" becomes "Music".
        folder.name = file.getName();

        return folder;
    }

    private void hideProgress() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    private void requestFolderAccess() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The persistable flag lets onFolderPicked keep access across restarts through
            // takePersistableUriPermission.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            startForResult(intent, (requestCode, resultCode, data) -> onFolderPicked(requestCode, resultCode, data));
        } catch (Exception e) {
            ToastUtils.makeText(Framework.getContext(), StringIds.open_failed).show();
        }
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recycler_view);
        loadingContainer = findViewById(ViewIds.loading_container);
        addFolderView = findViewById(ViewIds.bottom_container);
        addFolderButton = findViewById(ViewIds.bottom_container);
        addFolderButton.setOnClickListener(this::onAddFolderClick);
    }

    private void onFolderAccessConfirmed() {
        requestFolderAccess();
    }

    private void reloadFolders() {
        loadFolders(false);
    }

    private void showAddFolderDialog() {
        ActionConfirmDialog dialog = new ActionConfirmDialog(this);
        dialog.setOnConfirmListener(this::onFolderAccessConfirmed);
        dialog.show();
    }

    private void showProgress() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

}
