/*
 * Lists PlayListInfo playlists as rows with a title, a type-dependent subtitle, an icon frame and
 * optional artwork, and opens one of two activities when a row is tapped. targetPlaylist is fixed
 * at construction and passed unchanged to whichever activity opens, alongside the tapped playlist.
 * bindItem builds the subtitle through getSubtitle, then lets the offline-permission and
 * most-played rules overwrite it, so those rules take precedence. Artwork visibility is decided
 * last, after the per-type icon setup, and a podcast-type row ends with its podcast icon
 * regardless of the URL.
 */
package app.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import permission.PermissionUtils;

import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.music.ui.AddSongsPlaylistItemsActivity;
import com.torlabex.music.ui.AddSongsThirdPlaylistItemsActivity;

import java.util.List;

import res.AppBackgrounds;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.DrawableRes;

public class PlaylistAdapter2 extends RecyclerView.Adapter<PlaylistAdapter2.PlaylistViewHolder> {

    private Context context;
    private List<PlayListInfo> items;
    /**
     * Sent as the "targetPlaylistInfo" extra on every tap, and not read anywhere else in the
     * adapter.
     */
    private PlayListInfo targetPlaylist;

    public PlaylistAdapter2(Context context, List<PlayListInfo> items, PlayListInfo targetPlaylist) {
        this.context = context;
        this.items = items;
        this.targetPlaylist = targetPlaylist;
    }

    public void updateItems(List<PlayListInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Falls back to the never_played string when lastPlayInfo is null or empty.
     */
    private String getLastPlayedText(PlayListInfo info) {
        if (!TextUtils.isEmpty(info.lastPlayInfo)) {
            return info.lastPlayInfo;
        }
        return context.getString(AppStrings.never_played);
    }

    /**
     * Cases are checked in order and the first match returns. isPodcast gives subtitle_format of
     * the podcast label and the description. A PODCAST type gives an episode count, and a virtual
     * playlist gives only the song count. Anything else gets an album or playlist label, joined
     * with the count through subtitle_format unless songCount is 0. For example, an album with 12
     * songs yields subtitle_format(album, song_count(12)), while an empty playlist shows only the
     * playlist label.
     */
    private String getSubtitle(PlayListInfo info) {
        if (info.isPodcast()) {
            return context.getString(AppStrings.subtitle_format, context.getString(AppStrings.podcast), info.description);
        }

        if (info.playListType == PlayListType.PODCAST) {
            return context.getString(AppStrings.episode_count, info.songCount);
        }

        if (info.isVirtualPlaylist()) {
            return context.getString(AppStrings.song_count, info.songCount);
        }

        String songCountStr = context.getString(AppStrings.song_count, info.songCount);
        String typeStr = context.getString(info.isAlbum ? AppStrings.album : AppStrings.playlist);
        if (info.songCount == 0) {
            return typeStr;
        }
        return context.getString(AppStrings.subtitle_format, typeStr, songCountStr);
    }

    /**
     * Playlists for which isThirdPlaylist() is true open AddSongsThirdPlaylistItemsActivity, and
     * all others open AddSongsPlaylistItemsActivity. Both receive the same two extras, which
     * putExtra only accepts because PlayListInfo is Parcelable or Serializable.
     */
    private void openPlaylist(PlayListInfo info, View view) {
        if (info.isThirdPlaylist()) {
            Intent intent = new Intent(context, AddSongsThirdPlaylistItemsActivity.class);
            intent.putExtra("playlistInfo", info);
            intent.putExtra("targetPlaylistInfo", targetPlaylist);
            context.startActivity(intent);
            return;
        }
        Intent intent = new Intent(context, AddSongsPlaylistItemsActivity.class);
        intent.putExtra("playlistInfo", info);
        intent.putExtra("targetPlaylistInfo", targetPlaylist);
        context.startActivity(intent);
    }

    private void bindItem(PlaylistViewHolder holder, int position) {
        PlayListInfo info = items.get(position);
        holder.title.setText(info.getName());
        holder.subtitle.setText(getSubtitle(info));
        // These checks run after getSubtitle and replace its text. An OFFLINE_MUSIC row without
        // media permission shows permission_required, and a MOST_PLAYED row shows its last-played
        // text.
        if (info.playListType == PlayListType.OFFLINE_MUSIC && !PermissionUtils.hasMediaPermission(context)) {
            holder.subtitle.setText(AppStrings.permission_required);
        }
        if (info.playListType == PlayListType.MOST_PLAYED) {
            holder.subtitle.setText(getLastPlayedText(info));
        }
        // The three special types get their own background and icon and hide the artwork. Every
        // other type gets the normal frame and the playlist icon and leaves the artwork to the URL
        // check below.
        if (info.playListType == PlayListType.FAVORITE_MUSIC) {
            holder.frame.setBackgroundResource(AppBackgrounds.favorite);
            holder.icon.setImageResource(DrawableRes.ic_favorite);
            holder.artwork.setVisibility(View.GONE);
        } else if (info.playListType == PlayListType.MOST_PLAYED) {
            holder.frame.setBackgroundResource(AppBackgrounds.most_played);
            holder.icon.setImageResource(DrawableRes.ic_most_played);
            holder.artwork.setVisibility(View.GONE);
        } else if (info.playListType == PlayListType.OFFLINE_MUSIC) {
            holder.frame.setBackgroundResource(AppBackgrounds.offline);
            holder.icon.setImageResource(DrawableRes.ic_offline);
            holder.artwork.setVisibility(View.GONE);
        } else {
            holder.frame.setBackgroundResource(AppBackgrounds.normal);
            holder.icon.setImageResource(DrawableRes.ic_playlist);
        }

        // Remote artwork is loaded only for an id other than -1 whose URL starts with "http", so
        // an empty or non-http URL keeps the artwork hidden. This branch also re-hides the artwork
        // on recycled rows.
        if (info.id != -1L && !TextUtils.isEmpty(info.getArtworkUrl()) && info.getArtworkUrl().startsWith("http")) {
            holder.artwork.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(info.artworkUrl).placeholder(DrawableRes.playlist_placeholder).into(holder.artwork);
        } else {
            holder.artwork.setVisibility(View.GONE);
        }
        if (info.playListType == PlayListType.PODCAST) {
            // Clearing cancels any Glide load just started above into the same view, so a late
            // image cannot replace the podcast icon. The view is then forced visible.
            Glide.with(context).clear(holder.artwork);
            holder.artwork.setImageResource(DrawableRes.ic_podcast);
            holder.artwork.setVisibility(View.VISIBLE);
        }
        holder.container.setOnClickListener(view -> openPlaylist(info, view));
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PlaylistViewHolder(inflater.inflate(AppLayouts.item_playlist, parent, false));
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon, frame, artwork;
        public TextView title, subtitle;
        public View container;

        public PlaylistViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(AppIds.icon);
            frame = itemView.findViewById(AppIds.icon_frame);
            title = itemView.findViewById(AppIds.name);
            subtitle = itemView.findViewById(AppIds.subtitle);
            artwork = itemView.findViewById(AppIds.cover);
            container = itemView.findViewById(AppIds.click_area);
        }
    }
}
