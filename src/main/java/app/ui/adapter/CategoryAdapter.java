/*
 * Lists category items as titled tiles and opens a detail activity when a tile's title is tapped.
 * Each tile's background is picked at random from fifteen drawables. The list given to the
 * constructor is kept and grown in place by appendItems, which then redraws every row. The tapped
 * item travels to the detail screen as an intent extra under the key "categoryItem".
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMCategory;
import com.galvalia.music.base.ui.YTMCategoryDetailActivity;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class CategoryAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference, so appendItems adds to the caller's own list as well.
     */
    private List<YTMCategory.YTMCategoryItem> items;

    /**
     * Pool of tile backgrounds; bindItem picks an index into it uniformly at random.
     */
    private int[] backgroundResources = {
            DrawableIds.categoryBackground1,
            DrawableIds.categoryBackground2,
            DrawableIds.categoryBackground3,
            DrawableIds.categoryBackground4,
            DrawableIds.categoryBackground5,
            DrawableIds.categoryBackground6,
            DrawableIds.categoryBackground7,
            DrawableIds.categoryBackground8,
            DrawableIds.categoryBackground9,
            DrawableIds.categoryBackground10,
            DrawableIds.categoryBackground11,
            DrawableIds.categoryBackground12,
            DrawableIds.categoryBackground13,
            DrawableIds.categoryBackground14,
            DrawableIds.categoryBackground15};

    public CategoryAdapter(Context context,
                           List<YTMCategory.YTMCategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    private void openCategory(YTMCategory.YTMCategoryItem item, View view) {
        Intent intent = new Intent(context, YTMCategoryDetailActivity.class);
        // Any reader of this intent must look the item up under the same key, "categoryItem".
        intent.putExtra("categoryItem", item);
        context.startActivity(intent);
    }

    public void appendItems(List<YTMCategory.YTMCategoryItem> newItems) {
        // Appends to the held list, which must be non-null, and then refreshes all rows rather
        // than only the new range.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void bindItem(CategoryViewHolder viewHolder, int position) {
        YTMCategory.YTMCategoryItem item = items.get(position);
        viewHolder.titleView.setText(item.name);
        // Math.random() lies in [0, 1), so the truncated product is an index from 0 to 14; for
        // example, 0.5 * 15 = 7.5 gives index 7. A new pick is made on every bind, so a tile that
        // is rebound can show a different background.
        viewHolder.backgroundView.setBackgroundResource(backgroundResources[(int) (Math.random() * backgroundResources.length)]);
        // Only the title view is clickable, not the whole tile.
        viewHolder.titleView.setOnClickListener((v) -> openCategory(item, v));
    }

    @Override
    public int getItemCount() {
        // CollectionUtils.isEmpty treats null and empty alike, so both give 0.
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.categoryItem, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CategoryViewHolder instances.
        bindItem((CategoryViewHolder) holder, position);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View backgroundView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
            backgroundView = itemView.findViewById(ViewIds.background);
        }
    }
}
