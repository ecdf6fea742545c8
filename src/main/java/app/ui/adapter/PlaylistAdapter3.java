/*
 * Shows TPlaylistInfo cards, and tapping a card opens its detail screen through MusicNavigator.
 * bindPlaylist first hides the colored oval and overlay, then loads the artwork with a Glide
 * listener. When the image is ready, applyDominantColor samples one pixel, paints an oval of that
 * color and shows it in light theme only. Subtitles prefer the description, then a song count,
 * otherwise they are hidden. setPlaylists swaps the backing list, while addPlaylists appends to
 * the current one in place.
 */
package app.ui.adapter;

import com.bumptech.glide.request.target.Target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

public class PlaylistAdapter3 extends RecyclerView.Adapter {
    private Context context;
    private List playlists;

    public PlaylistAdapter3(Context context, List playlists) {
        this.context = context;
        this.playlists = playlists;
    }

    /**
     * Only a BitmapDrawable has pixels to sample. Any other drawable leaves the color views hidden
     * as bindPlaylist set them.
     */
    private void applyDominantColor(Drawable drawable, PlaylistViewHolder holder) {
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The same dp offset is used for both x and y. The bitmap must be larger than it in both
        // directions, because Bitmap.getPixel throws IllegalArgumentException outside its bounds.
        int size = DensityUtils.dp2px(context, 6.75f);
        int pixel = bitmap.getPixel(size, size);
        // Rebuilding the color with Color.rgb drops the pixel's alpha, so the oval is always fully
        // opaque.
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.rgb(red, green, blue));
        gradientDrawable.setShape(GradientDrawable.OVAL);
        holder.backgroundView.setImageDrawable(gradientDrawable);
        // In dark theme the oval and overlay stay hidden, although the color is still computed.
        holder.backgroundView.setVisibility(ThreadUtils.isDarkTheme(context) ? View.GONE : View.VISIBLE);
        holder.overlayIcon.setVisibility(ThreadUtils.isDarkTheme(context) ? View.GONE : View.VISIBLE);
    }

    private void onPlaylistClick(TPlaylistInfo info, View view) {
        MusicNavigator.startPlaylistDetailFromInfo(context, info);
    }

    public void addPlaylists(List list) {
        // This mutates the list passed in, so that list must be non-null and allow addAll.
        playlists.addAll(list);
        notifyDataSetChanged();
    }

    public void bindPlaylist(PlaylistViewHolder holder, int pos) {
        TPlaylistInfo info = (TPlaylistInfo) playlists.get(pos);
        // Reset first so a recycled row does not show the previous playlist's color while the new
        // artwork loads.
        holder.backgroundView.setVisibility(View.GONE);
        holder.overlayIcon.setVisibility(View.GONE);

        // Hardware bitmaps cannot be read with getPixel, so this keeps the loaded bitmap in
        // software memory for applyDominantColor.
        Glide.with(context).load(info.artworkUrl).placeholder(DrawableIds.ic_cover_placeholder).disallowHardwareConfig().listener(new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return handleResource((Drawable) resource, model, target, dataSource, isFirstResource);
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                // Returning false lets Glide continue its normal failure handling. Nothing is
                // sampled, so the color views stay hidden.
                return false;
            }

            public boolean handleResource(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // The holder is the one captured at bind time. Calling into() on the same view
                // later cancels this request, so a recycled row does not get a stale callback.
                PlaylistAdapter3.this.applyDominantColor(resource, holder);
                // Returning false lets Glide still put the drawable into coverView after the color
                // is applied.
                return false;
            }
        }).into(holder.coverView);

        holder.titleView.setText(info.name);
        // Visibility is restored first because a recycled row may have been hidden by the
        // no-subtitle case below.
        holder.subtitleView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(info.description)) {
            holder.subtitleView.setText(info.description);
        } else {
            if (info.numOfSongs > 0) {
                holder.subtitleView.setText(context.getString(StringIds.songs_count, info.numOfSongs));
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
        }

        holder.clickArea.setOnClickListener(v -> onPlaylistClick(info, v));
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.item_playlist, parent, false);
        return new PlaylistViewHolder(view);
    }

    public void setPlaylists(List playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(playlists) ? 0 : playlists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPlaylist((PlaylistViewHolder)holder, position);
    }

    static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView backgroundView;
        public ImageView overlayIcon;
        public View clickArea;
        public PlaylistViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(ViewIds.cover);
            titleView = itemView.findViewById(ViewIds.title);
            subtitleView = itemView.findViewById(ViewIds.description);
            backgroundView = itemView.findViewById(ViewIds.color_bg);
            overlayIcon = itemView.findViewById(ViewIds.color_overlay);
            clickArea = itemView.findViewById(ViewIds.item_root);

            // The card uses a 2:1 cover with text scaled by the same factor.
            DensityUtils.setAspectRatio(coverView, 2f, 1f);
            DensityUtils.scaleTextSize(titleView, 2f);
            DensityUtils.scaleTextSize(subtitleView, 2f);
        }
    }
}
