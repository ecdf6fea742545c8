/*
 * Shows categories as 2:1 images with titles, and sends a tap on the image to one of three
 * destinations. Chart and release categories use bundled artwork instead of their artworkUrl. On a
 * tap, openCategory checks Framework's config. A chart item goes to the chart service's screen
 * when YTB play is supported. Otherwise a ConfirmCloseDialog is shown when the fake status is on
 * and YTM search is not supported. Any other case opens SPCategoryPlaylistActivity carrying the
 * category.
 */
package app.ui.adapter;

import app.dialog2.ConfirmCloseDialog;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.api.IChartService;
import com.galvalia.music.base.thirdapi.TCategory;
import com.galvalia.music.base.ui.SPCategoryPlaylistActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;

import services.ServiceKeys;

import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private List<TCategory> categories;

    public CategoryAdapter2(Context context, List<TCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * The order of the branches matters. A chart item that fails the YTB check falls through to
     * the next checks, so under the fake status without YTM search it also gets the dialog, and
     * otherwise it gets the playlist screen.
     */
    private void openCategory(TCategory item, View view) {
        if (item.isChartItem() && Framework.getConfig().isYTBPlaySupport()) {
            IChartService chartService = (IChartService) Framework.getService(ServiceKeys.CHART_SERVICE);
            chartService.jumpChartsMainActivity(context);
        } else if(Framework.getConfig().isFakeStatus() && !Framework.getConfig().supportYTMSearch()) {
            ConfirmCloseDialog dlg = new ConfirmCloseDialog(context);
            dlg.show();
        } else {
            Intent intent = new Intent(context, SPCategoryPlaylistActivity.class);
            // The whole TCategory goes into the intent, so it must be Serializable or Parcelable
            // for putExtra to accept it.
            intent.putExtra("tCategory", item);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(categories) ? 0 : categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder vh = (CategoryViewHolder) holder;
        bindCategory(vh, position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CategoryViewHolder(inflater.inflate(LayoutIds.categoryItem, parent, false));
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        TCategory category = categories.get(position);
        // Declared as Object so Glide can load either the URL string or a drawable id. The chart
        // check comes first, so an item flagged as both chart and release shows the chart artwork.
        Object imageRes = category.artworkUrl;
        if (category.isChartItem()) {
            imageRes = DrawableIds.chartArtwork;
        } else if (category.isReleaseItem()) {
            imageRes = DrawableIds.releaseArtwork;
        }
        Glide.with(context)
                .load(imageRes)
                .placeholder(DrawableIds.imagePlaceholder)
                .into(holder.imageView);
        holder.titleView.setText(category.title);
        // The listener is set again on each bind, so a reused holder opens the category now shown
        // in it.
        holder.imageView.setOnClickListener(v -> {
            openCategory(category, v);
        });
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ViewIds.coverImage);
            titleView = itemView.findViewById(ViewIds.title);
            // The 2:1 ratio is applied once per holder, at creation.
            DensityUtils.setAspectRatio(imageView, 2f, 1f);
        }
    }
}
