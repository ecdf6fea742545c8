/*
 * Lists TSongInfo results, with playback and download state on each row. Every bind converts the
 * song to a MusicItemInfo and compares it with MediaPlayer's current item to set the playing state
 * and the cover view. It then maps the download status to a badge. Tapping the row plays the song
 * directly when config supports YTM search, otherwise it opens a search for the song's query. The
 * more button opens an item menu when YTMApiParams is available, or a promo dialog otherwise.
 */
package app.ui.adapter;

import app.dialog2.MusicItemMenuDialog;
import app.dialog2.PromoDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.music.base.ui.view.MusicCoverView;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;

/**
 * Because the adapter is typed, onBindViewHolder receives SongViewHolder without a cast.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    private Context context;
    private List songs;

    public SongAdapter(Context context, List songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * A row counts as playing only if its track equals the current item's track and the player is
     * actually running, so a paused current song reads as not playing.
     */
    private boolean isPlaying(MusicItemInfo musicItemInfo) {
        MusicItemInfo i = MediaPlayer.getInstance().getCurrentItem();
        // With no current item, nothing can match.
        if (i == null) return false;
        return musicItemInfo.getTrack().equals(i.getTrack()) && MediaPlayer.getInstance().isPlaying();
    }

    private void onSearchClick(TSongInfo info, View view) {
        if (Framework.getConfig().supportYTMSearch()) {
            MusicPlayHelper.playSingle(context, info.convert2MusicItemInfo());
        } else {
            MusicUtils.openSearchIfSupported(context, info.convert2MusicItemInfo().getQuery());
        }
    }

    private void onLibraryClick(TSongInfo info, View view) {
        if (YTMApiParams.get().isAvailable()) {
            MusicItemMenuDialog dialog = new MusicItemMenuDialog(context, info.convert2MusicItemInfo());
            dialog.show();
        } else {
            new PromoDialog(context).show();
        }
    }

    public void bindSong(SongViewHolder holder, int pos) {
        TSongInfo info = (TSongInfo) songs.get(pos);
        holder.titleView.setText(info.trackName);
        holder.artistView.setText(info.artistName);

        // One conversion per bind is shared by the playing check, the cover update and the
        // download lookup.
        MusicItemInfo musicItemInfo = info.convert2MusicItemInfo();
        boolean isPlaying = isPlaying(musicItemInfo);
        holder.actionButton.setSelected(isPlaying);
        holder.coverView.updateStatus(musicItemInfo, isPlaying, false);
        // Only the two downloaded states show a badge. Every other state hides it, which also
        // clears a badge left from a recycled row.
        switch (MusicUtils.getDownloadStatus(musicItemInfo)) {
            case SMART_DOWNLOADED:
                holder.statusIcon.setImageResource(DrawableIds.ic_smart_downloaded);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;
            case DOWNLOADED:
                holder.statusIcon.setImageResource(DrawableIds.ic_downloaded);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.statusIcon.setVisibility(View.GONE);
                break;
        }

        // The handlers convert again on click, so they use the song as it is at that moment.
        holder.actionButton.setOnClickListener(v -> onSearchClick(info, v));
        // The config is read on every bind, so a change takes effect the next time rows rebind.
        holder.libraryButton.setVisibility(Framework.getConfig().supportMusicLibrary() ? View.VISIBLE : View.GONE);
        holder.libraryButton.setOnClickListener(v -> onLibraryClick(info, v));
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.item_song, parent, false);
        return new SongViewHolder(view);
    }

    public void setSongs(List songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return songs == null || songs.size() == 0 ? 0 : songs.size();
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        bindSong(holder, position);
    }

    static class SongViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView artistView;
        public MusicCoverView coverView;
        public ImageView libraryButton;
        public View actionButton;
        public ImageView statusIcon;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
            artistView = itemView.findViewById(ViewIds.subtitle);
            coverView = itemView.findViewById(ViewIds.music_cover);
            libraryButton = itemView.findViewById(ViewIds.more_btn);
            // actionButton is the row root, so a tap anywhere outside the more button goes to
            // onSearchClick.
            actionButton = itemView.findViewById(ViewIds.item_root);
            statusIcon = itemView.findViewById(ViewIds.download_status);
        }
    }
}
