/*
 * Shows recent sites and supports a selection mode for batch removal. Outside selection mode a tap
 * opens the site in the browser, while a long press only reports the position to the listener;
 * selection mode starts only when a caller invokes setSelectionMode. In selection mode a tap
 * toggles the row's checkbox, and the checkbox listener adds or removes the item in a set and
 * reports the new count. removeSelectedItems drops the chosen items from the shared list and
 * returns them, and the set stays filled until selection mode is turned off.
 */
package app.adapter;

import res.LayoutIds;
import res.ViewIds;

import store.RecentItem;

import util.SiteHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.browser.ui.BrowserMainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectableSiteAdapter extends RecyclerView.Adapter<SelectableSiteAdapter.CheckableViewHolder> {
    private Context context;
    private List<RecentItem> items;
    /**
     * Selection is stored by item, not by position, so membership depends on RecentItem's equals
     * and hashCode.
     */
    private Set<RecentItem> selectedItems = new HashSet<>();
    private OnSelectionListener listener;
    /**
     * When true, checkboxes are shown and taps toggle them instead of opening the site.
     */
    private boolean selectionMode;

    public SelectableSiteAdapter(Context context, List<RecentItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public CheckableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CheckableViewHolder(inflater.inflate(LayoutIds.selectableSiteItem, parent, false));
    }

    /**
     * In selection mode the tap toggles the checkbox, which fires the checked listener set in
     * bindItem, so selection state is changed in only one place.
     */
    private void onItemClick(CheckableViewHolder viewHolder, RecentItem item, View v) {
        if (selectionMode) {
            viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
        } else {
            Intent intent = new Intent(context, BrowserMainActivity.class);
            intent.putExtra("url", item.url);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public void bindItem(CheckableViewHolder viewHolder, int pos) {
        RecentItem item = items.get(pos);
        viewHolder.title.setText(item.getTitle());
        viewHolder.url.setText(item.url);
        SiteHelper.loadIcon(context, item, viewHolder.icon);

        viewHolder.container.setOnClickListener(v -> onItemClick(viewHolder, item, v));
        // The old listener is removed before setChecked, so restoring a recycled holder's state
        // does not fire onItemChecked for the wrong position and change selectedItems.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // The checked state comes from selectedItems, not from the view, because holders are
        // reused across positions.
        viewHolder.checkBox.setChecked(selectedItems.contains(items.get(pos)));
        viewHolder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The listener is attached only after the restored state is set.
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(pos, buttonView, isChecked));
        viewHolder.container.setOnLongClickListener(v -> onItemLongPress(pos, viewHolder, v));
    }

    /**
     * Adds or removes the item at pos and reports the set size. Checking rows 1 and 3 reports 1
     * and then 2; unchecking row 1 then reports 1. The HashSet ignores a duplicate add, so the
     * count does not grow twice for the same item.
     */
    private void onItemChecked(int pos, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectedItems.add(items.get(pos));
        } else {
            selectedItems.remove(items.get(pos));
        }

        if (null != listener) {
            listener.onSelectionCountChanged(selectedItems.size());
        }
    }

    /**
     * Hands pos and the row's container view to the listener. Returning true consumes the press so
     * no click follows.
     */
    private boolean onItemLongPress(int pos, CheckableViewHolder viewHolder, View v) {
        if (null != listener) {
            listener.onItemLongPressed(pos, viewHolder.container);
        }

        return true;
    }

    /**
     * Returns a new list in the set's iteration order, which need not match list positions;
     * changing the returned list leaves the selection unchanged.
     */
    public List<RecentItem> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    public void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    /**
     * Turning selection on with selectPos other than -1 preselects that row and reports the count;
     * for example, (true, 2) with nothing selected reports 1. With -1 nothing new is selected.
     * Turning selection off clears the set. In every case all rows are rebound so checkboxes show
     * or hide.
     */
    public void setSelectionMode(boolean selectionMode, int selectPos) {
        this.selectionMode = selectionMode;

        if (selectionMode) {
            if (selectPos != -1) {
                selectedItems.add(items.get(selectPos));
                if (null != listener) {
                    listener.onSelectionCountChanged(selectedItems.size());
                }
            }
        } else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Takes a copy of the selection, then removes every equal element from items with removeAll.
     * The set is not cleared here, so the returned items still count as selected until selection
     * mode is turned off.
     */
    public List<RecentItem> removeSelectedItems() {
        List<RecentItem> removedItems = new ArrayList<>(selectedItems);
        items.removeAll(removedItems);
        notifyDataSetChanged();
        return removedItems;
    }

    @Override
    public void onBindViewHolder(CheckableViewHolder viewHolder, int pos) {
        bindItem(viewHolder, pos);
    }

    /**
     * Replaces the list reference but keeps selectedItems, so an item equal to a selected one
     * stays checked in the new list.
     */
    public void setItems(List<RecentItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    /**
     * Reports the selected count after each change, and reports long-pressed rows with their
     * position and view.
     */
    public interface OnSelectionListener {
        void onSelectionCountChanged(int selectCount);

        void onItemLongPressed(int position, View view);
    }

    static class CheckableViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView url;
        public View container;
        public CheckBox checkBox;

        public CheckableViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(ViewIds.siteIcon);
            title = itemView.findViewById(ViewIds.title);
            url = itemView.findViewById(ViewIds.url);
            checkBox = itemView.findViewById(ViewIds.checkbox);
            container = itemView.findViewById(ViewIds.itemRoot);
        }
    }
}
