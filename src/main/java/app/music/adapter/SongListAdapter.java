/*
 * Binds MusicItemInfo songs to rows with artwork, a track title and a now-playing animation, built
 * on PlayerSyncAdapter. Each bind reads the shared MediaPlayer singleton for the playing state. A
 * tap on the artwork runs onItemClick, which chooses between opening the current player, resuming
 * the first queued song, playing the whole list or playing a single song. A long press leads
 * through a confirmation dialog to deleteItem, which removes the entry through MusicDbHelper and
 * posts a toast on the UI thread.
 */
package app.music.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PlayerSyncAdapter;

import com.galvalia.music.base.ui.view.PlayingView;
import com.galvalia.music.base.util.DialogHelper;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import player.PlayerUtils;

import java.util.List;

import toast.ToastUtils;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.AppStyles;
import res.DrawableRes;

public class SongListAdapter extends PlayerSyncAdapter {

    /**
     * May be null, which getItemCount treats as empty. onItemClick passes this same list to
     * MusicPlayHelper.playList.
     */
    private List<MusicItemInfo> items;
    private Context context;

    public SongListAdapter(Context context, List<MusicItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SongViewHolder instances.
        bindItem((SongViewHolder) holder, position);
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SongViewHolder(inflater.inflate(AppLayouts.item_song, parent, false));
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    public void updateItems(List<MusicItemInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Cancel only dismisses the dialog; the positive button is the only path to deleteItem.
     */
    private void showDeleteDialog(MusicItemInfo itemInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AppStyles.dialog_theme);
        builder.setMessage(AppStrings.delete_confirm);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(AppStrings.delete, (dlg, which) -> {
            deleteItem(itemInfo, dlg, which);
        });
        DialogHelper.showFullWidthDialog(context, builder);
    }

    /**
     * Static, and uses Framework.getContext() instead of the adapter's context.
     */
    private static void showToast() {
        Context context = Framework.getContext();
        ToastUtils.makeText(context, AppStrings.deleted).show();
    }

    /**
     * The database removal runs first, and the toast is then posted through
     * ThreadUtils.runOnUiThread so that it is shown on the main thread.
     */
    private void deleteItem(MusicItemInfo info, DialogInterface dialog, int which) {
        MusicDbHelper.removeItemFromPlaylist(context, info);
        ThreadUtils.runOnUiThread(() -> {
            showToast();
        });
    }

    /**
     * Cases are checked in order and the first match returns. The song MediaPlayer holds as
     * current only opens the player. The first row resumes through playOrResume, but only if
     * MusicPlayHelper.isInQueue reports it as queued. Otherwise, without mixed-music support, this
     * song is passed with the whole adapter list under the all_songs name; with that support, only
     * this song is played. For example, tapping row 3 with mixing off hands all items and row 3's
     * song to playList.
     */
    private void onItemClick(MusicItemInfo info, int position, View view) {
        if (info.equals(MediaPlayer.getInstance().getCurrentItem())) {
            PlayerUtils.startPlayback(context, info);
            return;
        }
        if (position == 0 && MusicPlayHelper.isInQueue(info)) {
            MusicPlayHelper.playOrResume(context, info);
            return;
        }
        boolean onlyOnePlayable = !Framework.getConfig().supportMixMusic();
        if (onlyOnePlayable) {
            String allSongsName = context.getString(AppStrings.all_songs);
            MusicPlayHelper.playList(context, allSongsName, info, items);
        } else {
            MusicPlayHelper.playSingle(context, info);
        }
    }

    private boolean onItemLongClick(MusicItemInfo info, View view) {
        showDeleteDialog(info);
        // Returning true consumes the long press, so the click listener on the same view does not
        // also run when the finger lifts.
        return true;
    }

    public void bindItem(SongViewHolder holder, int position) {
        MusicItemInfo info = items.get(position);
        ThumbnailLoader.loadCover(context, info, holder.artwork, DrawableRes.song_placeholder);
        holder.title.setText(info.getTrack());
        // Both branches set the animation and the indicator, because a recycled row may arrive in
        // the opposite state.
        boolean playing = MediaPlayer.getInstance().isCurrentlyPlaying(info);
        if (playing) {
            holder.playingView.start();
            holder.playingView.setVisibility(View.VISIBLE);
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.playingView.stop();
            holder.playingView.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
        }

        // Both listeners capture this row's info, and the click listener also captures the
        // bind-time position that onItemClick compares with 0.
        holder.artwork.setOnClickListener(view -> onItemClick(info, position, view));
        holder.artwork.setOnLongClickListener(view -> onItemLongClick(info, view));
    }

    class SongViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView artwork;
        public ImageView indicator;
        public PlayingView playingView;

        public SongViewHolder(View itemView) {
            super(itemView);

            artwork = itemView.findViewById(AppIds.artwork);
            title = itemView.findViewById(AppIds.title);
            indicator = itemView.findViewById(AppIds.playing_overlay);
            playingView = itemView.findViewById(AppIds.playing_view);

            // The artwork and the indicator get identical DensityUtils aspect settings so they
            // stay the same size, and the title text is scaled with the same 2.8 factor.
            DensityUtils.setAspectRatio(artwork, 2.8f, 1.0f);
            DensityUtils.setAspectRatio(indicator, 2.8f, 1.0f);
            DensityUtils.scaleTextSize(title, 2.8f);
        }
    }
}
