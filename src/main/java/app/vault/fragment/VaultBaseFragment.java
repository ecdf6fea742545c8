/*
 * Base list screen for vault items that adds move and export toolbar actions, and a header button
 * that opens a file picker. Both actions work on the adapter's current selection and reload the
 * list once the work finishes. Selection and open events are passed on to the host activity, which
 * the code casts to SFMainActivity, so it can redraw its toolbar. Subclasses supply the adapter
 * and the data, and getViewMode for the picker.
 */
package app.vault.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.phone.safe.folder.db.VaultItemInfo;
import com.galvalia.phone.safe.folder.ui.SFMainActivity;

import listfragment.BaseListFragment;

import java.io.File;
import java.util.List;

import vault.VaultUris;
import vaultdialog.ConfirmDialogs;
import common.ToolbarActions;
import app.vault.VaultDrawableIds;
import app.vault.VaultLayoutIds;
import app.vault.VaultStringIds;
import app.vault.VaultViewIds;
import vaultexport.ExportTask;

public abstract class VaultBaseFragment extends BaseListFragment<RecyclerView.ViewHolder, VaultItemInfo> {

    private void onMoveAction() {
        // Move goes through a confirmation dialog first; the list is reloaded only through the
        // dialog's callback.
        confirmAction(adapter.getSelectedItems());
    }

    private void onExportAction() {
        exportItems(adapter.getSelectedItems());
    }

    /**
     * Passes this screen's view mode to the host's picker; subclasses that keep the default send
     * -1.
     */
    private void onAddFileClick(View view) {
        ((SFMainActivity) getActivity()).launchPicker(getViewMode());
    }

    private void reloadAfterChange() {
        reloadData();
    }

    private void confirmAction(List items) {
        ConfirmDialogs.confirm(getContext(), items, this::reloadAfterChange);
    }

    private void exportItems(List items) {
        // Per-file callbacks are ignored; only the final onExported triggers a refresh.
        new ExportTask(getContext(), items).start(new ExportTask.ExportListener() {

            @Override
            public void onFileExported(File file, VaultItemInfo item, boolean allDone) {
            }

            @Override
            public void onExported(List items) {
                reloadData();
            }
        });
    }

    @Override
    protected ToolbarActions.ToolbarAction[] getActionItems() {
        // Order here sets the toolbar order: move first, then export.
        ToolbarActions.ToolbarAction[] actions = new ToolbarActions.ToolbarAction[]{
                new ToolbarActions.ToolbarAction(VaultStringIds.moveAction, VaultDrawableIds.moveIcon, this::onMoveAction),
                new ToolbarActions.ToolbarAction(VaultStringIds.exportAction, VaultDrawableIds.exportIcon, this::onExportAction),
        };
        return actions;
    }

    @Override
    protected View createEmptyView() {
        // Returning null means no dedicated empty view is supplied.
        return null;
    }

    @Override
    protected View createHeaderView() {
        // Inflated with no parent because the base class decides where the header goes.
        View headerView = LayoutInflater.from(getContext()).inflate(VaultLayoutIds.headerLayout, null);
        headerView.findViewById(VaultViewIds.addFileButton).setOnClickListener(this::onAddFileClick);
        return headerView;
    }

    @Override
    protected Uri[] getPermissionUris() {
        // Access for this list is checked against the vault root URI.
        return new Uri[]{VaultUris.ROOT};
    }

    @Override
    protected void onSelectionChanged(int position, boolean selected) {
        // Null while the fragment is detached; the toolbar then gets the selected count, such as 3
        // after three items are ticked.
        SFMainActivity activity = (SFMainActivity) getActivity();
        if (activity != null) {
            activity.initToolbar(adapter.getSelectedCount());
        }
    }

    @Override
    protected void onSelectionCleared() {
        SFMainActivity activity = (SFMainActivity) getActivity();
        if (activity != null) {
            activity.resetToolbar();
        }
    }

    @Override
    public void onItemOpened(int position) {
        SFMainActivity activity = (SFMainActivity) getActivity();
        if (activity != null) {
            activity.updateToolbarTitle(position);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(VaultLayoutIds.contentLayout, container, false);
    }

    /**
     * -1 is the default picker mode; VaultMediaFragment overrides it with 1.
     */
    protected int getViewMode() {
        return -1;
    }
}
