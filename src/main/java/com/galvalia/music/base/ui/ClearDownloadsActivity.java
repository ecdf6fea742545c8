/*
 * Lets the user choose downloaded items and delete them. onCreate builds an empty multi-select
 * list and calls refreshDownloads, which loads the SMART_DOWNLOAD playlist items on a background
 * thread and hands them to the adapter on the UI thread. Each selection change recomputes the
 * title from the count and total size of the selected local files. The delete button requests
 * WRITE_EXTERNAL_STORAGE, and once it is granted asks for confirmation. It then deletes the
 * selection through DownloadDbHelper and closes.
 */
package com.galvalia.music.base.ui;

import app.base.ToolbarBaseActivity;
import app.resources.AnimIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.playlist.provider.PlaylistProviderRegistry;
import toast.ToastUtils;
import app.ui.adapter.MusicSelectAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.DialogHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.DownloadDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.FileSizeFormatter;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

/**
 * 批量清除下载文件
 */
public class ClearDownloadsActivity extends ToolbarBaseActivity {
    private RecyclerView downloadList;
    private View loadingView;
    private View clearButton;
    private MusicSelectAdapter downloadAdapter;

    private void initViews() {
        downloadList = findViewById(ViewIds.recycler_view);
        loadingView = findViewById(ViewIds.loading_view);
        clearButton = findViewById(ViewIds.delete_btn);
        clearButton.setOnClickListener(this::onClearClick);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void onClearClick(View view) {
        confirmClearDownloads();
    }

    private void onDownloadsLoaded(List downloadedItems) {
        downloadAdapter.setItems(downloadedItems);
        hideLoading();
    }

    private void loadDownloads() {
        // Runs on the TaskExecutor thread; the adapter is updated only after posting back to the
        // UI thread.
        List downloadedItems = PlaylistProviderRegistry.forType(PlayListType.SMART_DOWNLOAD).loadItems(this, null, 0);
        ThreadUtils.runOnUiThread(() -> onDownloadsLoaded(downloadedItems));
    }

    private void onSelectionChanged(List selectedItems) {
        updateTotalSize();
    }

    private void refreshDownloads() {
        showLoading();
        TaskExecutor.execute(this::loadDownloads);
    }

    private void confirmClearDownloads() {
        // With nothing selected, a warning toast is shown and no permission is requested.
        if (CollectionUtils.isEmpty(downloadAdapter.getSelectedItems())) {
            ToastUtils.warning(Framework.getContext(), StringIds.please_select).show();
            return;
        }
        PermissionUtils.requestPermissions(this, new PermissionCallbackAdapter() {
            @Override
            public void onAllGranted() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleIds.alert_dialog_theme);
                builder.setTitle(StringIds.delete_confirm_title);
                builder.setMessage(StringIds.delete_confirm_message);
                // A null listener lets cancel just dismiss the dialog.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton(StringIds.delete, this::confirmClear);
                DialogHelper.showFullWidthDialog(getContext(), builder);
            }

            private void confirmClear(DialogInterface dialogInterface, int which) {
                // Deletes whatever is selected at the moment the button is pressed, then closes
                // the screen.
                DownloadDbHelper.deleteItems(getContext(), downloadAdapter.getSelectedItems());
                ToastUtils.success(Framework.getContext(), StringIds.delete_success).show();
                finish();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void showLoading() {
        // loadingView is assigned in initViews, which onCreate runs before refreshDownloads.
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Sums the sizes of selected items whose local path is set and exists; others add 0 but still
     * count toward the selected total. For example, a 3 MB file plus an item with a missing file
     * gives a count of 2 with the size text for 3 MB.
     */
    private void updateTotalSize() {
        if (CollectionUtils.isEmpty(downloadAdapter.getSelectedItems())) {
            setTitleRes(StringIds.please_select);
            return;
        }
        long totalSize = 0;
        for (MusicItemInfo info : (List<MusicItemInfo>) downloadAdapter.getSelectedItems()) {
            String path = info.getLocalFilePath();
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                totalSize += new File(path).length();
            }
        }
        String sizeText = FileSizeFormatter.getSizeText(totalSize);
        String selectedText = getString(StringIds.selected_count, downloadAdapter.getSelectedItems().size());
        setTitleText(getString(StringIds.title_with_size, selectedText, sizeText));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, AnimIds.activity_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_clear_downloads);
        initViews();
        getToolbar().setNavigationIcon(DrawableIds.ic_navigation);
        setTitleRes(StringIds.please_select);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        downloadAdapter = new MusicSelectAdapter(this, new ArrayList<>());
        downloadList.setLayoutManager(layoutManager);
        downloadList.setAdapter(downloadAdapter);
        downloadAdapter.setSelectionListener(this::onSelectionChanged);
        // Loading starts only after the adapter and its listener are in place, so
        // onDownloadsLoaded has a target.
        refreshDownloads();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_select_all, menu);
        MenuItem selectAllMenu = menu.findItem(ViewIds.action_select_all);
        // The icon reflects whether every item is selected; onOptionsItemSelected toggles the
        // selection and rebuilds the menu.
        selectAllMenu.setIcon(downloadAdapter.isAllSelected() ? DrawableIds.ic_select_all_checked : DrawableIds.ic_select_all_unchecked);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (downloadAdapter.isAllSelected()) {
            downloadAdapter.clearSelection();
        } else {
            downloadAdapter.selectAll();
        }
        invalidateOptionsMenu();
        return true;
    }
}
