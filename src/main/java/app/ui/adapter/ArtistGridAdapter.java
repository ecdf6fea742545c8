/*
 * Shows artists as clickable rows and resolves each avatar through TaskExecutor on every bind,
 * whether or not a URL is already stored. The UI-thread update is posted back through ThreadUtils.
 * Each holder's boundItem records the artist it currently shows, so a result arriving after the
 * holder was rebound is dropped. Clicks go to an optional listener with the tapped artist.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;

import com.galvalia.music.base.thirdapi.apple.ArtistAvatarResolver;
import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class ArtistGridAdapter extends RecyclerView.Adapter<ArtistGridAdapter.ArtistGridViewHolder> {
    private List<ArtistInfo> artists;
    private Context context;
    private OnArtistClickListener clickListener;

    public ArtistGridAdapter(Context context, List<ArtistInfo> artists) {
        this.context = context;
        this.artists = artists;
    }

    private void loadAvatarImage(String artistAvatar, ArtistGridViewHolder holder) {
        Glide.with(context)
                .load(artistAvatar)
                .placeholder(DrawableIds.artistPlaceholder)
                .into(holder.avatarView);
    }

    /**
     * Runs off the UI thread. A found URL is stored on the artist. The activity-alive check
     * happens here before posting, while the empty-result branch posts without that check.
     */
    private void resolveAvatar(ArtistInfo item, ArtistGridViewHolder holder) {
        String artistAvatar = ArtistAvatarResolver.getArtistAvatar(Framework.getContext(), item);
        if (!TextUtils.isEmpty(artistAvatar)) {
            item.avatarUrl = artistAvatar;
            if (ThreadUtils.isActivityAlive(context)) {
                ThreadUtils.runOnUiThread(() -> {
                    // Compared by reference when the runnable runs, not when the task started.
                    if (holder.boundItem == item) {
                        loadAvatarImage(artistAvatar, holder);
                    }
                });
            }
        } else {
            ThreadUtils.runOnUiThread(() -> {
                if (holder.boundItem == item) {
                    holder.avatarView.setImageResource(DrawableIds.artistPlaceholder);
                }
            });
        }
    }

    private void onArtistClick(ArtistInfo item, View v) {
        if (clickListener != null) {
            clickListener.onArtistClick(item);
        }
    }

    public void bindArtist(ArtistGridViewHolder holder, int position) {
        ArtistInfo item = artists.get(position);
        // Set before the task starts so the later check in resolveAvatar sees this artist.
        holder.boundItem = item;
        holder.nameView.setText(item.name);
        TaskExecutor.execute(() -> resolveAvatar(item, holder));
        holder.itemView.setOnClickListener(v -> onArtistClick(item, v));
    }

    @Override
    public ArtistGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ArtistGridViewHolder(
                inflater.inflate(LayoutIds.artistItem, parent, false));
    }

    public void setOnArtistClickListener(OnArtistClickListener listener) {
        this.clickListener = listener;
    }

    public void setArtists(List<ArtistInfo> artists) {
        this.artists = artists;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return this.artists == null || this.artists.size() == 0 ? 0 : this.artists.size();
    }

    @Override
    public void onBindViewHolder(ArtistGridViewHolder holder, int position) {
        bindArtist(holder, position);
    }

    static class ArtistGridViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        /**
         * Hides the inherited itemView: in this adapter holder.itemView is the container child
         * found by id, and the click listener goes there rather than on the row root.
         */
        public View itemView;
        ArtistInfo boundItem;

        public ArtistGridViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.title);
            avatarView = itemView.findViewById(ViewIds.avatar);
            this.itemView = itemView.findViewById(ViewIds.itemContainer);
        }
    }

    public static interface OnArtistClickListener {
        public void onArtistClick(ArtistInfo info);
    }
}
