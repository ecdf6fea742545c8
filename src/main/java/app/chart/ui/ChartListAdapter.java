/*
 * Base for chart list adapters built on PlayerSyncAdapter: it holds the context and the item list
 * for subclasses, and updateItems replaces the list and rebinds every row.
 */
package app.chart.ui;

import app.ui.adapter.PlayerSyncAdapter;

import android.content.Context;

import java.util.List;

public abstract class ChartListAdapter extends PlayerSyncAdapter {
    protected Context context;
    protected List items;

    public ChartListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void updateItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
