/*
 * Lists saved playlists in a RecyclerView with a single row type showing a title, a subtitle and
 * optional web artwork. Tapping a row converts a third-party playlist to a YTMPlaylist and opens
 * it through MusicNavigator; any other row opens the local songs screen. The menu button always
 * opens the playlist options dialog. setItems replaces the rows and redraws the whole list.
 */
package app.music.adapter;

import app.dialog2.PlaylistOptionsDialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.music.base.ui.SelfPlaylistSongsActivity;
import com.galvalia.music.base.ui.view.PlayingView;
import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.DrawableRes;

public class ThirdPlaylistAdapter extends RecyclerView.Adapter {

    private Context context;
    private List items;

    public ThirdPlaylistAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ThirdPlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ThirdPlaylistHolder(layoutInflater.inflate(AppLayouts.item_third_playlist, parent, false));
    }

    /**
     * Maps thirdPlaylistId to browseId and the description to the YTMPlaylist title.
     */
    private YTMPlaylist toYTMPlaylist(PlayListInfo playListInfo) {
        YTMPlaylist ytmPlaylist = new YTMPlaylist();
        ytmPlaylist.apiSource = playListInfo.getApiSource();
        ytmPlaylist.browseId = playListInfo.thirdPlaylistId;
        ytmPlaylist.isAlbum = playListInfo.isAlbum;
        ytmPlaylist.name = playListInfo.name;
        ytmPlaylist.artwork = playListInfo.artworkUrl;
        ytmPlaylist.title = playListInfo.description;
        return ytmPlaylist;
    }

    /**
     * Virtual playlists show only the count. Other playlists join the type label and the count
     * text: an album of 8 songs formats local_playlist_desc with the album label and the
     * song_count text for 8.
     */
    private String buildSubtitle(PlayListInfo playListInfo) {
        if (playListInfo.isVirtualPlaylist()) {
            return context.getString(AppStrings.song_count, playListInfo.songCount);
        }

        String songCountDesc = context.getString(AppStrings.song_count, playListInfo.songCount);
        return context.getString(AppStrings.local_playlist_desc, context.getString(playListInfo.isAlbum ? AppStrings.album : AppStrings.playlist), songCountDesc);
    }

    private void onMenuClick(PlayListInfo info, View v) {
        showInfoDialog(info);
    }

    /**
     * Rows where isThirdPlaylist() is true go to the detail screen. Every other row opens
     * SelfPlaylistSongsActivity with the PlayListInfo as its extra.
     */
    private void onItemClick(PlayListInfo info, View v) {
        if (info.isThirdPlaylist()) {
            MusicNavigator.startPlaylistDetail(context, toYTMPlaylist(info));
        } else {
            Intent intent = new Intent(context, SelfPlaylistSongsActivity.class);
            intent.putExtra("playListInfo", info);
            context.startActivity(intent);
        }
    }

    private void showInfoDialog(PlayListInfo info) {
        PlaylistOptionsDialog dialog = new PlaylistOptionsDialog(context, info);
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items == null ? 0 : items.size();
    }

    public void bindPlaylistHolder(ThirdPlaylistHolder holder, int position) {
        PlayListInfo item = (PlayListInfo) items.get(position);
        holder.titleView.setText(item.getName());
        holder.subtitleView.setText(buildSubtitle(item));
        // Artwork needs an id other than -1 and a URL starting with "http", so local paths and
        // empty URLs hide it. The else branch also clears recycled holders.
        if (item.id != -1L && !TextUtils.isEmpty(item.getArtworkUrl()) && item.getArtworkUrl().startsWith("http")) {
            holder.artworkView.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.artworkUrl).placeholder(DrawableRes.playlist_placeholder).into(holder.artworkView);
        } else {
            holder.artworkView.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind and capture the current item, so a recycled holder
        // never acts on a previous row.
        holder.menuButton.setOnClickListener(v -> onMenuClick(item, v));
        holder.rootView.setOnClickListener(v -> onItemClick(item, v));
    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPlaylistHolder((ThirdPlaylistHolder) holder, position);
    }

    class ThirdPlaylistHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public ImageView badgeView;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView artworkView;
        public ImageView menuButton;
        public PlayingView playingView;
        public View playingContainer;
        public TextView countView;
        public View rootView;

        public ThirdPlaylistHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(AppIds.cover_image);
            badgeView = itemView.findViewById(AppIds.type_badge_image);
            titleView = itemView.findViewById(AppIds.title_tv);
            subtitleView = itemView.findViewById(AppIds.subtitle_tv);
            artworkView = itemView.findViewById(AppIds.artwork_image);
            menuButton = itemView.findViewById(AppIds.menu_button);
            playingView = itemView.findViewById(AppIds.playing_view);
            playingContainer = itemView.findViewById(AppIds.playing_container);
            countView = itemView.findViewById(AppIds.downloaded_count_tv);
            rootView = itemView.findViewById(AppIds.root_view);
        }
    }
}
