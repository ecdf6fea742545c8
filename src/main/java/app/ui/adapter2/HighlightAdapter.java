/*
 * Binds a list of highlight trays into a RecyclerView, one row per tray, and shows each tray's
 * cover image cropped to a circle. onCreateViewHolder inflates the row, and the holder caches its
 * container and image views. onBindViewHolder casts the holder and forwards to bindHighlight. That
 * method loads the cover and sets a click that opens the highlight story screen with the tray's id
 * and title.
 */
package app.ui.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.download.engine.parse.ins.model.Cropped_image_version;
import com.torlabex.download.engine.parse.ins.model.Tray;
import com.torlabex.instagram.ui.InsHighlightsStoryActivity;

import java.util.List;

import app.instagram.R;

public class HighlightAdapter extends RecyclerView.Adapter {

    private Context context;
    private List highlights;

    public HighlightAdapter(Context context, List highlights) {
        this.context = context;
        this.highlights = highlights;
    }

    public void bindHighlight(HighlightViewHolder holder, int position) {
        // The list is untyped, so each element must be a Tray or this cast throws
        // ClassCastException.
        Tray tray = (Tray) highlights.get(position);
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());

        // The cover loads only when every link down to the URL is non-null. Otherwise the image
        // view is left as it was, so a recycled row can still show the previous tray's cover.
        if (tray.getCover_media() != null && tray.getCover_media().getCropped_image_version() != null && tray.getCover_media().getCropped_image_version().getUrl() != null) {
            Cropped_image_version cov = tray.getCover_media().getCropped_image_version();
            Glide.with(context).load(cov.getUrl()).placeholder(R.drawable.image_placeholder).apply(options).into(holder.coverImage);
        }
        // Each bind replaces the row's listener with one that captures this tray, so a click opens
        // the item currently bound to the row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, InsHighlightsStoryActivity.class);
                intent.putExtra("id", tray.getId());
                intent.putExtra("title", tray.getTitle());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public HighlightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new HighlightViewHolder(inflater.inflate(R.layout.item_ins_highlight, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return highlights == null ? 0 : highlights.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHighlight((HighlightViewHolder) holder, position);
    }

    static class HighlightViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup container;
        public ImageView coverImage;

        public HighlightViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_container);
            coverImage = itemView.findViewById(R.id.cover_image);
        }
    }
}
