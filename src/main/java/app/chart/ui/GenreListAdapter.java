/*
 * Shows genre categories as wide rows whose artwork opens the genre songs screen. The image for
 * each row is chosen by its one-based position, not by the category. The same path is stored in
 * the category before it is passed on, so the next screen gets the picture shown in the row.
 * updateGenres swaps the list and rebinds every row, and every element must be a TGenreCategory.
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

public class GenreListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List items;

    public GenreListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Sets artworkUrl on the category object that the list holds, then puts it in the intent under
     * the key chartCategory.
     */
    private void openGenreSongs(TGenreCategory category, int position, View v) {
        Intent intent = new Intent(this.context, ChartsGenreSongsActivity.class);
        category.artworkUrl = MusicUtils.getThumbImagePath(position + 1);
        intent.putExtra("chartCategory", category);
        context.startActivity(intent);
    }

    public void bindGenre(GenreListViewHolder holder, int position) {
        TGenreCategory category = (TGenreCategory) this.items.get(position);

        // Position 0 loads thumbnail 1, position 1 loads thumbnail 2, and so on, whatever the
        // category is.
        Glide.with(this.context).load(MusicUtils.getThumbImagePath(position + 1)).placeholder(DrawableIds.artwork_placeholder).into(holder.artwork);
        holder.title.setText(category.getTitle());
        // The listener captures the category and the bound position, and the position picks the
        // image path sent on.
        holder.artwork.setOnClickListener(v -> openGenreSongs(category, position, v));
    }


    @Override
    public GenreListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new GenreListViewHolder(inflater.inflate(LayoutIds.item_genre_list, parent, false));
    }

    public void updateGenres(List items) {
        this.items = items;
        // No item range is given, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        return CollectionUtils.isEmpty(this.items) ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGenre((GenreListViewHolder) holder, position);
    }


    class GenreListViewHolder extends RecyclerView.ViewHolder {
        public ImageView artwork;
        public TextView title;

        public GenreListViewHolder(View itemView) {
            super(itemView);
            this.artwork = itemView.findViewById(ViewIds.genre_iv);
            this.title = itemView.findViewById(ViewIds.title_tv);

            // Uses a 2.8:1 artwork ratio, wider than the 2:1 tiles of the chart variant.
            DensityUtils.setAspectRatio(this.artwork, 2.8f, 1.0f);
            // The title text is scaled by the same 2.8 factor as the artwork ratio.
            DensityUtils.scaleTextSize(this.title, 2.8f);
        }
    }
}
