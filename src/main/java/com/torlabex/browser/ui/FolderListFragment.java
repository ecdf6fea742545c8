/*
 * Shows the entries of FavoriteStore in a RecyclerView through a SelectableSiteAdapter and reloads
 * them whenever StoreEvents.CHANGED fires. The listener is registered in onViewCreated and removed
 * in onDestroyView. Selection mode is driven by the adapter's selection-count callback: a count
 * above zero calls enterSelectionMode, which sets the toolbar title to the count, swaps the
 * navigation icon to a close action and enlarges bottom padding, while zero calls
 * exitSelectionMode to restore them. Long-press or onEnterSelectionMode opens a popup whose delete
 * action confirms with a dialog, then writes the remaining items back to the store. The back key
 * leaves selection mode before the host can handle it.
 */
package com.torlabex.browser.ui;

import resources.DimenIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import store.FavoriteStore;
import store.RecentItem;
import store.StoreEvents;

import app.adapter.SelectableSiteAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.List;

import app.base.ToolbarBaseActivity;

import common.ToolbarActions;

import toast.ToastUtils;

public class FolderListFragment extends BaseBrowserFragment {

    private RecyclerViewForEmpty recyclerView;
    private SelectableSiteAdapter adapter;

    private PopupWindow popupWindow;

    /**
     * Kept as a field because the same instance must be passed to unregister in onDestroyView;
     * each run reloads the list from the store.
     */
    private Runnable refreshTask = new ListenerRegistry.Task() {
        @Override
        public void run() {
            loadItems();
        }
    };

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_folder_list,
                container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findRecyclerView(view);
        setupRecyclerView();
        // Registered only after setupRecyclerView has created the adapter, so a CHANGED event can
        // never reach updateAdapter while adapter is still null.
        ListenerRegistry.getInstance().register(getContext(), refreshTask, StoreEvents.CHANGED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated; the popup is dismissed too so it does not
        // stay on screen after the view is gone.
        ListenerRegistry.getInstance().unregister(getContext(), refreshTask);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setSelectionMode(boolean enable, int position) {
        adapter.setSelectionMode(enable, position);
    }

    @Override
    public void onEnterSelectionMode() {
        // With no item position, showPopupMenu turns -1 into a count of 0, so the toolbar shows
        // "0" until the adapter reports a selection.
        enterSelectionMode(0);
        setSelectionMode(true, -1);
        showPopupMenu(-1);
    }

    /**
     * Only the bottom padding changes; start, top and end are read back and reapplied unchanged.
     */
    private void setBottomPadding(int paddingNew) {
        recyclerView.setPadding(recyclerView.getPaddingStart(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingEnd(),
                paddingNew);
    }

    private void findRecyclerView(View view) {
        recyclerView = view.findViewById(ViewIds.recycler_view);
    }

    private void confirmClear() {
        // An empty selection shows a toast and returns, so the confirmation dialog only ever
        // appears with at least one item selected.
        if (CollectionUtils.isEmpty(adapter.getSelectedItems())) {
            ToastUtils.makeText(getContext(), StringIds.no_selection).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(StringIds.confirm_delete);
        builder.setNegativeButton(android.R.string.cancel, null);
        // Cancel has no listener and simply dismisses; only the positive button reaches
        // deleteSelected.
        builder.setPositiveButton(StringIds.delete, (dialog, which) -> deleteSelected(dialog, which));
        DialogUtils.show(builder);
    }

    private void enterSelectionMode(int selectionCount) {
        // With an empty list the toolbar and padding are left untouched, even when the adapter
        // itself was switched into selection mode.
        if (adapter.getItemCount() == 0) {
            return;
        }
        // The title is the bare count as text, e.g. three selected items give "3".
        setToolbarTitle("" + selectionCount);
        getHostToolbarOwner().getToolbar().setNavigationIcon(DrawableIds.ic_close);
        // While selecting, the navigation button cancels the selection instead of closing the
        // activity; exitSelectionMode puts onCloseClick back.
        getHostToolbarOwner().getToolbar().setNavigationOnClickListener(this::onSelectionCancelClick);
        setBottomPadding(getResources().getDimensionPixelOffset(DimenIds.list_padding_bottom_selection));
    }

    private void exitSelectionMode() {
        setSelectionMode(false, -1);
        // The normal title joins two strings with a slash, "start/end".
        setToolbarTitle(getString(StringIds.list_title_start) + "/" + getString(StringIds.list_title_end));
        getHostToolbarOwner().getToolbar().setNavigationIcon(DrawableIds.ic_nav_back);
        getHostToolbarOwner().getToolbar().setNavigationOnClickListener(this::onCloseClick);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        setBottomPadding(getResources().getDimensionPixelOffset(DimenIds.list_padding_bottom));
    }

    private ToolbarBaseActivity getHostToolbarOwner() {
        // The host must be a ToolbarBaseActivity; any other host makes this cast throw
        // ClassCastException.
        return (ToolbarBaseActivity) getContext();
    }

    private void setupRecyclerView() {
        View emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.layout_empty, null);
        recyclerView.setEmptyView(emptyView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // The adapter starts from FavoriteStore.getStore; later contents arrive through setItems
        // from loadItems.
        adapter = new SelectableSiteAdapter(getContext(), FavoriteStore.getStore(getContext()));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new SelectableSiteAdapter.OnSelectionListener() {
            @Override
            public void onSelectionCountChanged(int selectedCount) {
                // The adapter's count decides the mode: 0 restores the normal toolbar, any other
                // value shows that count as the title.
                if (selectedCount == 0) {
                    exitSelectionMode();
                } else {
                    enterSelectionMode(selectedCount);
                }
            }

            @Override
            public void onItemLongPressed(int position, View view) {
                showPopupMenu(position);
            }
        });
    }

    private void deleteSelected(DialogInterface dialog, int which) {
        // The store keeps what is left once the selected items are removed; selection mode is left
        // afterwards.
        List<RecentItem> items = FavoriteStore.load(getContext());
        // The result of removeSelectedItems is removed from a freshly loaded list, so matching
        // relies on RecentItem equality, and selected entries not found in the store are ignored.
        items.removeAll(adapter.removeSelectedItems());
        FavoriteStore.save(getContext(), items);
        exitSelectionMode();
    }

    private void onSelectionCancelClick(View view) {
        exitSelectionMode();
    }

    private void onCloseClick(View view) {
        // Closing from the normal navigation button finishes the whole host activity, not just
        // this fragment.
        getActivity().finish();
    }

    private void updateAdapter(List items) {
        adapter.setItems(items);
    }

    private void onDeleteClick() {
        confirmClear();
    }


    private void loadItems() {
        // Reads through Framework.getContext() rather than the fragment's getContext(), which
        // returns null once the fragment is detached.
        List items = FavoriteStore.load(Framework.getContext());
        // The adapter is touched only on the UI thread, whatever thread the store event arrives
        // on.
        ThreadUtils.runOnUiThread(() -> updateAdapter(items));
    }

    private void setToolbarTitle(String titleText) {
        getHostToolbarOwner().setTitleText(titleText);
    }

    private void showPopupMenu(int position) {
        adapter.setSelectionMode(true, position);
        // Position -1 means no item yet, count 0; any real position counts as one selected item.
        enterSelectionMode(position == -1 ? 0 : 1);
        // Any earlier popup is dismissed first, so the field always holds the newest one for
        // exitSelectionMode and onDestroyView to close.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = ToolbarActions.showPopup(getActivity(),
                new ToolbarActions.ToolbarAction(StringIds.delete, DrawableIds.ic_delete, () -> onDeleteClick()));
    }

    @Override
    boolean handleBackKey(KeyEvent keyEvent) {
        // Returning true consumes the key; before the view exists adapter is null and the key is
        // left to the host.
        if (adapter != null && adapter.isSelectionMode()) {
            exitSelectionMode();
            return true;
        }

        return false;
    }
}
