/*
 * Lists favorite sites as rows of icon, title and URL in a RecyclerView; tapping a row opens its
 * URL in the browser activity. The list reference is kept as given and is never changed by this
 * adapter.
 */
package app.adapter;

import res.LayoutIds;
import res.ViewIds;

import util.SiteHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.browser.db.FavoriteSiteItem;
import com.torlabex.browser.ui.BrowserMainActivity;

import java.util.List;

public class FavoriteSiteAdapter extends RecyclerView.Adapter<FavoriteSiteAdapter.SiteViewHolder> {
    private Context context;
    private List<FavoriteSiteItem> items;

    public FavoriteSiteAdapter(Context context, List<FavoriteSiteItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.favoriteSiteItem, parent, false);
        return new SiteViewHolder(view);
    }

    /**
     * Starts the browser with the URL as an extra and FLAG_ACTIVITY_CLEAR_TOP, then calls
     * overridePendingTransition(0, 0) so the switch has no animation. The cast requires the
     * adapter's context to be an Activity.
     */
    private void openSite(FavoriteSiteItem site, View v) {
        Intent intent = new Intent(context, BrowserMainActivity.class);
        intent.putExtra("url", site.url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * The title comes from getTitle() while the URL text is the raw url field; SiteHelper.loadIcon
     * fills the icon. The click listener captures this row's site when the row is bound.
     */
    public void bindSite(SiteViewHolder viewHolder, int pos) {
        FavoriteSiteItem site = items.get(pos);
        viewHolder.title.setText(site.getTitle());
        viewHolder.url.setText(site.url);
        SiteHelper.loadIcon(context, site, viewHolder.icon);

        viewHolder.container.setOnClickListener(v -> openSite(site, v));
    }

    @Override
    public void onBindViewHolder(SiteViewHolder viewHolder, int pos) {
        bindSite(viewHolder, pos);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both yield zero rows.
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    /**
     * Caches the row's four views once per inflation.
     */
    static class SiteViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView url;
        public View container;

        public SiteViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ViewIds.siteIcon);
            title = itemView.findViewById(ViewIds.title);
            url = itemView.findViewById(ViewIds.url);
            container = itemView.findViewById(ViewIds.itemRoot);
        }
    }
}
