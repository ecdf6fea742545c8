/*
 * Shows genre categories as tiles whose artwork opens the genre songs screen. Each tile's image
 * comes from its one-based row position, not from the category. The same position-based path is
 * written into the category before it is sent on, so the next screen receives the picture that was
 * shown. The list is set only in the constructor, and every element must be a TGenreCategory.
 */
package app.chart.ui;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.charts.model.TGenreCategory;
import com.galvalia.music.charts.ui.ChartsGenreSongsActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.List;

public class GenreChartAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Every element must be a TGenreCategory; a null list gives zero rows.
     */
    private List items;

    public GenreChartAdapter(Context context, List items) {
        this.context = context;
        this.items = items;

    }

    /**
     * Overwrites artworkUrl on the same category object that the list holds, then sends it under
     * the key chartCategory.
     */
    private void openGenreSongs(TGenreCategory category, int position, View v) {
        Intent intent = new Intent(this.context, ChartsGenreSongsActivity.class);
        category.artworkUrl = MusicUtils.getThumbImagePath(position + 1);
        intent.putExtra("chartCategory", category);
        context.startActivity(intent);
    }

    public void bindGenre(GenreChartViewHolder holder, int position) {
        TGenreCategory category = (TGenreCategory) this.items.get(position);

        // The image path is keyed by one-based position: position 0 asks MusicUtils for image 1.
        Glide.with(this.context).load(MusicUtils.getThumbImagePath(position + 1)).placeholder(DrawableIds.artwork_placeholder).into(holder.artwork);
        holder.title.setText(category.getTitle());
        // Only the artwork is clickable; the listener captures both the category and the bound
        // position.
        holder.artwork.setOnClickListener(v -> openGenreSongs(category, position, v));
    }

    @Override
    public GenreChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new GenreChartViewHolder(inflater.inflate(LayoutIds.item_genre_chart, parent, false));
    }

    @Override
    public int getItemCount() {
        // Both a null list and an empty list give zero rows.
        return CollectionUtils.isEmpty(this.items) ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGenre((GenreChartViewHolder) holder, position);
    }


    class GenreChartViewHolder extends RecyclerView.ViewHolder {
        public ImageView artwork;
        public TextView title;

        public GenreChartViewHolder(View itemView) {
            super(itemView);
            this.artwork = itemView.findViewById(ViewIds.genre_iv);
            this.title = itemView.findViewById(ViewIds.title_tv);

            // Tiles use a 2:1 aspect ratio, which is wider than the 2.8 factor used in the list
            // variant.
            DensityUtils.setAspectRatio(this.artwork, 2.0f, 1.0f);
        }
    }
}
