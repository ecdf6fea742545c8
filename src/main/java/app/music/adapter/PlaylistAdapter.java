/*
 * Shows a RecyclerView list that mixes playlist rows with an action row, choosing the row type
 * from each PlayListInfo id. The action row offers creating a playlist and, depending on a feature
 * check, either importing or a link-input dialog. Each playlist row gets its subtitle, icons,
 * artwork and now-playing state from the item and from the MediaPlayer singleton, read at bind
 * time. A tap on a row first checks media permission, then opens a screen chosen by playlist type.
 * A long press lists every row with an id above -1. The offline-music row saves a song count under
 * key_last_device_count when tapped, and binding compares against it to show how many songs were
 * added.
 */
package app.music.adapter;

import app.dialog2.PlaylistNameDialog;
import app.dialog2.PlaylistOptionsDialog;
import app.dialog2.SimpleListDialog;

import guide.BaseGuideActivity;

import permission.PermissionUtils;

import prefs.PreferenceStore;

import android.app.Activity;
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
import com.galvalia.music.base.util.LinkInputDialogHelper;
import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.base.util.ImportHelper;
import com.galvalia.music.charts.ui.ChartsActivity;
import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.music.ui.FavoriteYTMPlaylistActivity;
import com.torlabex.music.ui.OfflineMusicActivity;
import com.torlabex.music.ui.StoragePermissionActivity;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;

import java.util.ArrayList;
import java.util.List;

import res.AppBackgrounds;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.DrawableRes;

public class PlaylistAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Raw list whose elements are cast to PlayListInfo per row. It may be null, which getItemCount
     * treats as empty. setItems replaces it as a whole.
     */
    private List items;

    public PlaylistAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only type 1 gets the action holder. Type 2, and any other value, inflates the playlist
     * layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType != 1) {
            return new PlaylistHolder(layoutInflater.inflate(getPlaylistLayoutId(), parent, false));
        } else {
            return new ActionHolder(layoutInflater.inflate(getActionLayoutId(), parent, false));
        }
    }

    /**
     * Returns 1 for the action row and 2 for every playlist row. onBindViewHolder calls this again
     * for the same position to choose its cast, so both must agree.
     */
    @Override
    public int getItemViewType(int position) {
        PlayListInfo playListInfo = (PlayListInfo) items.get(position);
        // id -101 marks the row holding the create/import actions
        if (playListInfo.id == -101L) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                bindActionHolder((ActionHolder) holder);
                break;
            case 2:
                bindPlaylistHolder((PlaylistHolder) holder, position);
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Builds the object MusicNavigator needs for third-party playlists. thirdPlaylistId becomes
     * browseId, and the playlist description becomes the YTMPlaylist title.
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
     * Protected so a subclass can swap the row layout. A replacement layout must still contain
     * every AppIds view that PlaylistHolder looks up, because binding uses those views without
     * null checks.
     */
    protected int getPlaylistLayoutId() {
        return AppLayouts.item_music_space;
    }

    protected int getActionLayoutId() {
        return AppLayouts.item_action;
    }

    /**
     * Used only for MOST_PLAYED rows. It falls back to the generic recently_played text when
     * lastPlayInfo is null or empty.
     */
    private String getLastPlayLabel(PlayListInfo playListInfo) {
        if (!TextUtils.isEmpty(playListInfo.lastPlayInfo)) {
            return playListInfo.lastPlayInfo;
        } else {
            return context.getString(AppStrings.recently_played);
        }
    }

    /**
     * The checks run in order, so a row where isPodcast() is true gets the channel description
     * even if its type is also PODCAST. For the remaining rows, a count of zero shows only the
     * type label: an empty album shows the album text, while an album of 12 songs shows the
     * song_count text for 12. bindPlaylistHolder overwrites this result for several types.
     */
    private String getSubtitleText(PlayListInfo item) {
        if (item.isPodcast()) {
            return context.getString(AppStrings.local_playlist_desc, context.getString(AppStrings.channel), item.description);
        } else if (item.playListType == PlayListType.PODCAST) {
            return context.getString(AppStrings.download_podcast_list, item.songCount);
        } else if (item.isVirtualPlaylist()) {
            return context.getString(AppStrings.song_count, item.songCount);
        }

        String songCountSubtitle = context.getString(AppStrings.song_count, item.songCount);
        String playlistTypeText = context.getString(item.isAlbum ? AppStrings.album : AppStrings.playlist);
        if (item.songCount == 0) {
            return playlistTypeText;
        } else {
            return songCountSubtitle;
        }
    }

    /**
     * Compares the player's current item's playListId with this row's id, and returns false when
     * nothing is loaded. The check runs only during bind, so a row changes only when it is
     * rebound.
     */
    private boolean isNowPlaying(PlayListInfo item) {
        MusicItemInfo musicItemInfo = MediaPlayer.getInstance().getCurrentItem();
        if (musicItemInfo == null) return false;
        return item.id == musicItemInfo.playListId;
    }

    /**
     * True only when the tracked top activity is a BaseGuideActivity. It decides the special
     * background for the action buttons.
     */
    private boolean isInMainActivity() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        return activity != null && activity instanceof BaseGuideActivity;
    }

    private void showCreatePlaylistDialog(View view) {
        PlaylistNameDialog dlg = new PlaylistNameDialog(context, "");
        dlg.setMediaType(0);
        dlg.show();
    }

    private void onImportClick(View view) {
        ImportHelper.startImport(context);
    }

    private void onStorageClick(View view) {
        LinkInputDialogHelper.showLinkInputDialog(context, 2);
    }

    /**
     * Regular playlists open the options dialog. For any other row, the tap is forwarded to the
     * row itself, which runs onItemClick.
     */
    private void onMenuClick(PlayListInfo item, PlaylistHolder holder, View v) {
        if (isRegularPlaylist(item)) {
            showPlaylistMenu(item);
        } else {
            holder.rootView.performClick();
        }
    }

    /**
     * Keeps only rows with an id above -1, which drops the -101 action row and rows with id -1.
     * Returning true consumes the long press, so the row's click listener does not also fire.
     */
    private boolean onItemLongClick(View v) {
        List<PlayListInfo> playListInfoList = new ArrayList<>();
        for (PlayListInfo playListInfo : (List<PlayListInfo>) items) {
            if (playListInfo.id > -1L) {
                playListInfoList.add(playListInfo);
            }
        }
        SimpleListDialog dlg = new SimpleListDialog(context, playListInfoList);
        dlg.show();
        return true;
    }

    /**
     * Without media permission, every row opens StoragePermissionActivity and nothing else.
     * Otherwise the checks run in order: the CHARTS type and isPodcast() are tested before
     * isThirdPlaylist(), and any row matching none of them opens SelfPlaylistSongsActivity with
     * the PlayListInfo as its extra.
     */
    private void onItemClick(PlayListInfo item, PlaylistHolder holder, View v) {
        if (!PermissionUtils.hasMediaPermission(context)) {
            Intent intent = new Intent(context, StoragePermissionActivity.class);
            context.startActivity(intent);
            return;
        }
        if (item.playListType == PlayListType.OFFLINE_MUSIC) {
            Intent intent = new Intent(context, OfflineMusicActivity.class);
            context.startActivity(intent);
            // Marks the current offline count as seen, which clears the "added songs" badge on
            // later binds. The badge is also hidden at once instead of waiting for a rebind.
            PreferenceStore.putInt("key_last_device_count", item.songCount);
            holder.countView.setVisibility(View.GONE);
        } else if (item.playListType == PlayListType.CHARTS) {
            Intent intent = new Intent(context, ChartsActivity.class);
            context.startActivity(intent);
        } else if (item.isPodcast()) {
            MusicNavigator.startPodcastChannelDetail(context, item);
        } else if (item.playListType == PlayListType.FAVORITE_PLAYLIST) {
            Intent intent = new Intent(context, FavoriteYTMPlaylistActivity.class);
            context.startActivity(intent);
        } else if (item.isThirdPlaylist()) {
            MusicNavigator.startPlaylistDetail(context, toYTMPlaylist(item));
        } else {
            Intent intent = new Intent(context, SelfPlaylistSongsActivity.class);
            intent.putExtra("playListInfo", item);
            context.startActivity(intent);
        }
    }

    /**
     * The library and storage buttons exclude each other: the feature check shows one and hides
     * the other. Both are null-checked so an overriding action layout can leave them out. The
     * create button is the row's root_view and has no such check.
     */
    private void bindActionHolder(ActionHolder holder) {
        holder.createButton.setOnClickListener(this::showCreatePlaylistDialog);

        boolean isMusicLibraryEnabled = isMusicLibraryEnabled();
        if (holder.libraryButton != null) {
            holder.libraryButton.setVisibility(isMusicLibraryEnabled ? View.VISIBLE : View.GONE);
            holder.libraryButton.setOnClickListener(this::onImportClick);
            if (isInMainActivity()) {
                holder.libraryButton.setBackgroundResource(DrawableRes.main_action_bg);
            }
        }
        if (holder.storageButton != null) {
            holder.storageButton.setVisibility(isMusicLibraryEnabled ? View.GONE : View.VISIBLE);
            holder.storageButton.setOnClickListener(this::onStorageClick);
            if (isInMainActivity()) {
                holder.storageButton.setBackgroundResource(DrawableRes.main_action_bg);
            }
        }


    }

    private void bindPlaylistHolder(PlaylistHolder holder, int position) {

        PlayListInfo item = (PlayListInfo) items.get(position);
        holder.titleView.setText(item.getName());
        // The type checks below overwrite this text, and the last matching check wins. The
        // permission message for OFFLINE_MUSIC survives because no later check matches that type.
        holder.subtitleView.setText(getSubtitleText(item));
        if (item.playListType == PlayListType.OFFLINE_MUSIC && !PermissionUtils.hasMediaPermission(context)) {
            holder.subtitleView.setText(AppStrings.storage_perms_request_message);
        }
        if (item.playListType == PlayListType.MOST_PLAYED) {
            holder.subtitleView.setText(getLastPlayLabel(item));
        }
        if (item.playListType == PlayListType.FAVORITE_PLAYLIST) {
            holder.subtitleView.setText(context.getString(AppStrings.playlist_saved_count_desc, item.songCount));
        }
        if (item.playListType == PlayListType.CHARTS) {
            holder.subtitleView.setText(AppStrings.charts);
        }

        // Hidden first so a recycled holder never keeps another row's badge. Example: a stored
        // count of 40 with a current songCount of 45 shows the increase text for 5. A stored 0, or
        // a count that stayed the same or fell, shows nothing.
        holder.countView.setVisibility(View.GONE);
        if (item.playListType == PlayListType.OFFLINE_MUSIC) {
            int lastDeviceCount = PreferenceStore.getInt("key_last_device_count", 0);
            if (lastDeviceCount != 0 && item.songCount > lastDeviceCount) {
                holder.countView.setText(context.getString(AppStrings.song_increased_count, item.songCount - lastDeviceCount));
                holder.countView.setVisibility(View.VISIBLE);
            }
        }

        // Each built-in type gets a fixed badge background and cover icon. The artwork visibility
        // set in these branches is replaced by the artwork check that follows, whatever it was.
        if (item.playListType == PlayListType.FAVORITE_MUSIC) {
            holder.badgeView.setBackgroundResource(AppBackgrounds.bg_favorite_music);
            holder.coverView.setImageResource(DrawableRes.ic_favorite_music);
            holder.artworkView.setVisibility(View.GONE);
        } else if (item.playListType == PlayListType.FAVORITE_PLAYLIST) {
            holder.badgeView.setBackgroundResource(AppBackgrounds.bg_favorite_playlist);
            holder.coverView.setImageResource(DrawableRes.ic_favorite_playlist);
            holder.artworkView.setVisibility(View.GONE);
        } else if (item.playListType == PlayListType.MOST_PLAYED) {
            holder.badgeView.setBackgroundResource(AppBackgrounds.bg_most_played);
            holder.coverView.setImageResource(DrawableRes.ic_most_played);
            holder.artworkView.setVisibility(View.GONE);
        } else if (item.playListType == PlayListType.OFFLINE_MUSIC) {
            holder.badgeView.setBackgroundResource(AppBackgrounds.bg_offline_music);
            holder.coverView.setImageResource(DrawableRes.ic_offline_music);
            holder.artworkView.setVisibility(View.GONE);
        } else if (item.playListType == PlayListType.CHARTS) {
            holder.badgeView.setBackgroundResource(AppBackgrounds.bg_charts);
            holder.coverView.setImageResource(DrawableRes.ic_charts);
            holder.artworkView.setVisibility(View.GONE);
        } else {
            holder.badgeView.setBackgroundResource(AppBackgrounds.bg_default);
            holder.coverView.setImageResource(DrawableRes.ic_playlist_default);
        }

        // Artwork shows only for rows whose id is not -1 and whose artwork URL is non-empty. Every
        // other row hides it, which also clears images left in recycled holders.
        if (item.id != -1L && !TextUtils.isEmpty(item.getArtworkUrl())) {
            holder.artworkView.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.artworkUrl).placeholder(DrawableRes.ic_playlist_default).into(holder.artworkView);
        } else {
            holder.artworkView.setVisibility(View.GONE);
        }
        // Podcast rows always show the podcast icon. Clearing the Glide request first cancels any
        // load started above, so it cannot replace the icon later.
        if (item.playListType == PlayListType.PODCAST) {
            Glide.with(context).clear(holder.artworkView);
            holder.artworkView.setImageResource(DrawableRes.ic_podcast);
            holder.artworkView.setVisibility(View.VISIBLE);
        }

        // The animation runs only while the player is playing this row's playlist. The selected
        // state still marks the row when playback is paused. Rows with id -1 never count as now
        // playing.
        boolean isNowPlaying = isNowPlaying(item) && item.id != -1L;
        if (isNowPlaying && MediaPlayer.getInstance().isPlaying()) {
            holder.playingView.start();
            holder.playingView.setVisibility(View.VISIBLE);
            holder.playingContainer.setVisibility(View.VISIBLE);
            holder.coverView.setVisibility(View.GONE);
        } else {
            holder.playingView.stop();
            holder.playingView.setVisibility(View.GONE);
            holder.playingContainer.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.VISIBLE);
        }
        holder.rootView.setSelected(isNowPlaying);

        // Listeners are set again on every bind and capture the current item, so a recycled holder
        // never acts on a previous row.
        holder.menuButton.setImageResource(isRegularPlaylist(item) ? DrawableRes.ic_item_more : DrawableRes.ic_item_arrow);
        holder.menuButton.setOnClickListener(v -> onMenuClick(item, holder, v));
        holder.rootView.setOnLongClickListener(this::onItemLongClick);
        holder.rootView.setOnClickListener(v -> onItemClick(item, holder, v));
    }

    private void showPlaylistMenu(PlayListInfo item) {
        PlaylistOptionsDialog dlg = new PlaylistOptionsDialog(context, item);
        dlg.show();
    }

    private boolean isRegularPlaylist(PlayListInfo item) {
        return item.id != -1 && !item.isPodcast();
    }

    private boolean isMusicLibraryEnabled() {
        return FeatureSwitchUtils.hasRemovedAppInstalled(context) || Framework.getConfig().supportMusicLibrary();
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {
        public ImageView badgeView;
        public TextView subtitleView;
        public ImageView artworkView;
        public TextView countView;
        public View rootView;
        public View playingContainer;
        public PlayingView playingView;
        public ImageView menuButton;
        public TextView titleView;
        public ImageView coverView;
        public PlaylistHolder(View itemView) {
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

    class ActionHolder extends RecyclerView.ViewHolder {
        public View libraryButton;
        public View storageButton;
        public View createButton;

        public ActionHolder(View itemView) {
            super(itemView);
            libraryButton = itemView.findViewById(AppIds.library_button);
            storageButton = itemView.findViewById(AppIds.storage_button);
            // The create action listens on the whole action row.
            createButton = itemView.findViewById(AppIds.root_view);
        }
    }

    /**
     * Keeps the caller's list reference and redraws every row. Later changes made to that list
     * outside the adapter need their own notify call.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
