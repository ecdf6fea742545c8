/*
 * Binds a list of MusicItemInfo media entries to rows that show a cover, an optional shorts badge
 * and shorts cover, a resume-progress bar and a now-playing animation. bindItem reads the shared
 * MediaPlayer singleton for the current item and for saved positions, so a row only reflects
 * playback changes when it is rebound, for example after updateItems. A tap on the thumbnail goes
 * through onItemClick to either the detail service or one of the playback paths. A long press
 * opens a confirmation dialog whose positive button removes the entry through MusicDbHelper and
 * then posts a toast on the UI thread. Holder views are sized once, in the holder constructor,
 * from the screen width.
 */
package app.music.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaViewHolder> {

    /**
     * The list may be null, which getItemCount treats as zero rows; updateItems replaces the
     * reference as a whole instead of copying it.
     */
    private List<MusicItemInfo> items;
    private Context context;

    public MediaListAdapter(Context context, List<MusicItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MediaViewHolder(inflater.inflate(AppLayouts.item_media, parent, false));
    }

    /**
     * Swaps in the new list and rebinds every visible row, which also re-reads the player state
     * for each of them.
     */
    public void updateItems(List<MusicItemInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // CollectionUtils.isEmpty covers null as well as empty, so the adapter can exist before
        // any data has loaded.
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Cancel has no listener and only dismisses the dialog; only the positive button reaches
     * deleteItem, and DialogHelper shows the dialog at full width.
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
     * Static, and uses Framework.getContext() rather than the adapter's context, so it does not
     * depend on this adapter instance.
     */
    private static void showToast() {
        Context context = Framework.getContext();
        ToastUtils.makeText(context, AppStrings.deleted).show();
    }

    /**
     * The database removal through MusicDbHelper runs first, and the toast is then posted through
     * ThreadUtils.runOnUiThread so that it is shown on the main thread.
     */
    private void deleteItem(MusicItemInfo info, DialogInterface dialog, int which) {
        MusicDbHelper.removeItemFromPlaylist(context, info);
        ThreadUtils.runOnUiThread(() -> {
            showToast();
        });
    }

    /**
     * Cases are checked in a fixed order and the first match returns. The detail service wins when
     * the config enables it and jumpMovieAndTVDetail reports that it handled the item. Next, the
     * item MediaPlayer holds as current only opens playback. Next, the first row uses
     * playOrResume. Any other row goes to playSingle.
     */
    private void onItemClick(MusicItemInfo info, int position, View view) {
        if (Framework.getConfig().supportTMDB()) {
            if (Framework.getTmdbService().jumpMovieAndTVDetail(context, info)) {
                return;
            }
        }

        // Re-tapping the item that MediaPlayer reports as current goes to
        // PlayerUtils.startPlayback instead of either MusicPlayHelper call.
        if (info.equals(MediaPlayer.getInstance().getCurrentItem())) {
            PlayerUtils.startPlayback(context, info);
            return;
        }
        if (position == 0) {
            MusicPlayHelper.playOrResume(context, info);
            return;
        }
        MusicPlayHelper.playSingle(context, info);
    }

    private boolean onItemLongClick(MusicItemInfo info, View view) {
        showDeleteDialog(info);
        return true;
    }

    public void bindItem(MediaViewHolder holder, int position) {
        MusicItemInfo info = items.get(position);
        ThumbnailLoader.loadCover(context, info, holder.thumbnail, DrawableRes.video_placeholder);

        boolean isShortVideo = info.isShortsVideo();
        // Both shorts views are set to visible or gone on every bind, so a recycled holder never
        // keeps the shorts views of another item.
        holder.shortsBadge.setVisibility(isShortVideo ? View.VISIBLE : View.GONE);
        holder.shortsCover.setVisibility(isShortVideo ? View.VISIBLE : View.GONE);
        // 缩略图
        if (info.isShortsVideo()) {
            // Only shorts items pay for this second, sized thumbnail load into shortsCover.
            ThumbnailLoader.loadThumbnailSized(context, info, holder.shortsCover, DrawableRes.shorts_placeholder, null);
        }

        long duration = info.getDurationOfMilliseconds();
        int savedPosition = MediaPlayer.getInstance().getSavedPosition(info);
        // Max and progress are only set when the duration is known. For example, a duration of
        // 240000 ms with a saved position of 60000 fills a quarter of the bar. The int cast holds
        // for durations up to Integer.MAX_VALUE milliseconds.
        if (duration > 0) {
            holder.progressBar.setMax((int) duration);
            holder.progressBar.setProgress(savedPosition);
        }
        // The bar shows only when both values are positive, so any stale max or progress left on a
        // recycled holder stays hidden.
        holder.progressBar.setVisibility(duration > 0 && savedPosition > 0 ? View.VISIBLE : View.GONE);

        boolean playing = MediaPlayer.getInstance().isCurrentlyPlaying(info);
        // The lambda captures the bind-time position, which onItemClick compares with 0.
        holder.thumbnail.setOnClickListener(view -> onItemClick(info, position, view));
        // Both branches set the animation and the overlay, because a recycled holder may arrive in
        // the opposite state.
        if (playing) {
            holder.playingView.start();
            holder.playingView.setVisibility(View.VISIBLE);
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.playingView.stop();
            holder.playingView.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);
        }

        holder.thumbnail.setOnLongClickListener(view -> onItemLongClick(info, view));
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail, overlay;
        public PlayingView playingView;
        public ImageView shortsBadge;
        public ProgressBar progressBar;

        public ImageView shortsCover;

        public MediaViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(AppIds.thumbnail);
            overlay = itemView.findViewById(AppIds.playing_overlay);
            playingView = itemView.findViewById(AppIds.playing_view);
            shortsBadge = itemView.findViewById(AppIds.shorts_badge);
            progressBar = itemView.findViewById(AppIds.progress_bar);
            shortsCover = itemView.findViewById(AppIds.shorts_cover);

            // The overlay and the badge get the same 16:9 size as the thumbnail, while shortsCover
            // gets the portrait size.
            sizeThumbnail(thumbnail, false);
            sizeThumbnail(overlay, false);
            sizeThumbnail(shortsBadge, false);
            sizeThumbnail(shortsCover, true);

            setCoverWidth(progressBar);
        }

        /**
         * Height is the screen width divided by dp2px(2.8f), truncated to int. Width is then
         * height*16/9 in integer math, so a height of 180 gives 320 and a height of 100 gives 177.
         * With video1080p the width becomes height*720/1080 instead, so 180 gives 120, a 2:3
         * portrait box.
         */
        private void sizeThumbnail(View view, boolean video1080p) {
            int height = (int) (ThreadUtils.getScreenWidth(itemView.getContext()) / DensityUtils.dp2px(2.8f));
            int width = height * 16 / 9;
            if (video1080p) {
                width = height * 720 / 1080;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }

        /**
         * Uses the same height formula but sets only the width, so the bar spans the 16:9
         * thumbnail width and keeps its layout height.
         */
        private void setCoverWidth(View view) {
            int height = (int) (ThreadUtils.getScreenWidth(itemView.getContext()) / DensityUtils.dp2px(2.8f));
            int width = height * 16 / 9;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
        }
    }

}
