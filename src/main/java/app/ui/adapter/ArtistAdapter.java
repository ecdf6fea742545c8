/*
 * Shows artists in a RecyclerView and lets the user pick up to three, marking each picked artist
 * with a colored avatar border. Binding loads the avatar from the artist's stored URL; if there is
 * none, it resolves one through TaskExecutor and hands the result to loadAvatar on the UI thread,
 * which checks the row's tag so a recycled row keeps its current artist. The selection list is
 * shared by binding, tapping, replaceArtists and moveArtistToTop. The listener fires when an
 * artist is added by tap or moved to the top, never on removal.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.galvalia.music.base.thirdapi.apple.ArtistAvatarResolver;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {
    /**
     * Held by reference, so the edits made by replaceArtists, insertArtists and moveArtistToTop
     * change the caller's list too.
     */
    private List<ArtistInfo> artists;
    /**
     * Membership goes by contains and remove, so ArtistInfo equality decides it;
     * getSelectedArtists hands out this same list.
     */
    private List<ArtistInfo> selectedArtists = new ArrayList<>();
    private Context context;

    private OnArtistSelectedListener selectedListener;

    public ArtistAdapter(Context context, List<ArtistInfo> artists) {
        this.context = context;
        this.artists = artists;
    }

    /**
     * Runs on the UI thread. A found URL is stored on the artist, so later binds load it straight
     * away instead of resolving again. A holder rebound to another artist meanwhile is left as is.
     */
    private void loadAvatar(String artistAvatar, ArtistInfo artistInfo, ArtistViewHolder holder) {
        if (!TextUtils.isEmpty(artistAvatar)) {
            artistInfo.avatarUrl = artistAvatar;
            // The URL is kept in either case; the image is only loaded while the activity is alive
            // and the row still carries this artist as its tag.
            if (ThreadUtils.isActivityAlive(context) && holder.itemView.getTag() == artistInfo) {
                Glide.with(context)
                        .load(artistAvatar)
                        .placeholder(DrawableIds.artistPlaceholder)
                        .into(holder.avatarView);
            }
        } else if (holder.itemView.getTag() == artistInfo) {
            holder.avatarView.setImageResource(DrawableIds.artistPlaceholder);
        }
    }

    /**
     * Runs on the TaskExecutor thread started by bindArtist and resolves with the framework
     * context rather than the adapter's.
     */
    private void loadAvatarAsync(ArtistInfo artistInfo, ArtistViewHolder holder) {
        String artistAvatar = ArtistAvatarResolver.getArtistAvatar(Framework.getContext(), artistInfo);
        ThreadUtils.runOnUiThread(() -> loadAvatar(artistAvatar, artistInfo, holder));
    }

    /**
     * Removes an already selected artist, or else adds it unless three are picked. Example: with
     * three selected, tapping a fourth shows the limit toast and returns early with its border
     * unchanged; tapping a selected one drops the count to two and clears its border.
     */
    private void toggleArtistSelection(ArtistInfo item, int position, ArtistViewHolder holder, View v) {
        if (selectedArtists.contains(item)) {
            selectedArtists.remove(item);
        } else {
            // at most three artists can be selected
            if (selectedArtists.size() >= 3) {
                ToastUtils.warning(Framework.getContext(), StringIds.artistSelectLimit).show();
                return;
            }
            this.selectedArtists.add(item);
            if (selectedListener != null) {
                selectedListener.onArtistSelected(item, position);
            }
        }
        // The border follows membership after the change, so it is colored only when the artist
        // ended up selected.
        holder.avatarView.setBorderColor(context.getColor(selectedArtists.contains(item) ? ColorIds.selectedBorder :
                android.R.color.transparent));
    }

    /**
     * removeAll drops every element equal to one in items, and the items are then inserted at
     * position in the shortened list. Example: [A, B, C] with items [C] at position 0 becomes [A,
     * B] and then [C, A, B]. All items are marked selected with no limit check and no listener
     * call.
     */
    public void replaceArtists(int position, List<ArtistInfo> items) {
        this.artists.removeAll(items);
        this.artists.addAll(position, items);
        selectedArtists.addAll(items);
        notifyDataSetChanged();
    }

    public List<ArtistInfo> getArtists() {
        return this.artists;
    }

    public List<ArtistInfo> getSelectedArtists() {
        return this.selectedArtists;
    }

    /**
     * Rows at and below position shift down without being rebound; position must lie between 0 and
     * the list size.
     */
    public void insertArtists(int position, List<ArtistInfo> items) {
        this.artists.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    /**
     * Removes the first equal entry, puts the artist at index 0 and selects it even if three are
     * already picked, then reports position 0.
     */
    public void moveArtistToTop(ArtistInfo artistInfo) {
        this.artists.remove(artistInfo);
        this.artists.add(0, artistInfo);
        if (!this.selectedArtists.contains(artistInfo)) {
            this.selectedArtists.add(artistInfo);
        }
        notifyDataSetChanged();
        if (selectedListener != null) {
            selectedListener.onArtistSelected(artistInfo, 0);
        }
    }

    public void bindArtist(ArtistViewHolder holder, int position) {
        ArtistInfo item = artists.get(position);
        // The tag is the identity loadAvatar compares by reference to drop a late result for a
        // recycled row.
        holder.itemView.setTag(item);
        if (!TextUtils.isEmpty(item.avatarUrl)) {
            Glide.with(context)
                    .load(item.avatarUrl)
                    .placeholder(DrawableIds.artistPlaceholder)
                    .into(holder.avatarView);
        } else {
            TaskExecutor.execute(() -> loadAvatarAsync(item, holder));
        }
        holder.avatarView.setBorderColor(context.getColor(selectedArtists.contains(item) ? ColorIds.selectedBorder :
                android.R.color.transparent));
        holder.nameView.setText(item.name);
        // The position is read at tap time, as inserts above move rows without binding them again.
        holder.selectionFrame.setOnClickListener(v -> toggleArtistSelection(item, holder.getBindingAdapterPosition(), holder, v));
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ArtistViewHolder(inflater.inflate(LayoutIds.artistSelectItem, parent, false));
    }

    public void setOnArtistSelectedListener(OnArtistSelectedListener listener) {
        this.selectedListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return CollectionUtils.isEmpty(artists) ? 0 : artists.size();
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        bindArtist(holder, position);
    }

    static class ArtistViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarView;
        public TextView nameView;
        public View selectionFrame;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(ViewIds.avatar);
            nameView = itemView.findViewById(ViewIds.artistName);
            selectionFrame = itemView.findViewById(ViewIds.itemContainer);
        }
    }

    public interface OnArtistSelectedListener {
        void onArtistSelected(ArtistInfo item, int position);
    }
}
