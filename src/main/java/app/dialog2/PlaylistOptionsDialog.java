/*
 * Shows a bottom sheet of actions for one playlist: queueing, copying into other playlists,
 * export, editing, batch select, TMDB matching, sharing, deletion and a type reset. The
 * constructor sets the header and each action's visibility from PlayListInfo and the Framework
 * config. Most actions dismiss the sheet and then go through withSongs. withSongs either uses the
 * songs given to the constructor or loads them on a TaskExecutor thread behind a loading dialog,
 * then hands them over on the UI thread. The share row appears only after setThirdPlaylist. The
 * two listeners report clearing and removal.
 */
package app.dialog2;

import dialog.LoadingDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ToolbarBaseActivity;
import app.playlist.provider.PlaylistProviderRegistry;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.music.base.share.ThirdPlaylistShareProvider;
import com.galvalia.music.base.ui.BatchSelectSongActivity;
import com.galvalia.music.base.ui.EditPlaylistInfoActivity;
import com.galvalia.music.base.ui.SelfPlaylistSongsActivity;
import com.galvalia.music.base.ui.SharePlaylistActivity;
import com.galvalia.music.base.ui.view.ActionItemView;
import com.galvalia.music.base.util.DialogHelper;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.YTMusicLibrary;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.tmdb.model.TmdbFileSourceItemInfo;
import com.mpplay.tmdb.ui.TmdbMatchActivity;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListTable;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.sync.SyncOperationBuilders;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.FullScreenBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import offline.OfflineTrackSource;
import toast.ToastUtils;
import api.ApiUrls;

public class PlaylistOptionsDialog extends FullScreenBottomSheetDialog {

    private ImageView coverImage;
    private TextView titleText;
    private TextView subtitleText;

    private ActionItemView deleteAction;
    private ActionItemView syncAction;
    private ActionItemView editAction;
    private ActionItemView shareAction;
    private ActionItemView updateAction;
    private ActionItemView tmdbAction;

    private View addToPlaylistRow;
    private View addToQueueRow;
    private View playNextRow;
    private View exportRow;
    private View editRow;
    private View batchSelectRow;
    private View deleteRow;
    private View shareRow;
    private View tmdbRow;
    private View clearRow;

    private PlayListInfo playlistInfo;
    private YTMPlaylist thirdPlaylist;
    /**
     * Null means songs are loaded on demand by withSongs. Sharing reads only this field.
     */
    private List songs;

    private OnSongsClearedListener clearedListener;
    private OnPlaylistRemovedListener removedListener;

    public PlaylistOptionsDialog(Context context, PlayListInfo playListInfo) {
        // Passes no songs, so every song-based action loads the playlist contents first.
        this(context, playListInfo, null);
    }

    public PlaylistOptionsDialog(Context context, PlayListInfo playListInfo, List<MusicItemInfo> songs) {
        super(context, true);
        setContentView(LayoutIds.dialog_playlist_options);
        bindViews();

        this.playlistInfo = playListInfo;
        this.songs = songs;

        titleText.setText(playListInfo.name);
        // A positive song count wins over the description. When the count is zero or less and
        // there is no description, the subtitle keeps its layout text.
        if (playListInfo.songCount > 0) {
            subtitleText.setText(getContext().getString(StringIds.song_count, playListInfo.songCount));
        } else if (!TextUtils.isEmpty(playListInfo.description)) {
            subtitleText.setText(playListInfo.description);
        }

        deleteAction.setTitle(getContext().getString(playlistInfo.isThirdPlaylist() ? StringIds.remove_from_library : StringIds.delete_playlist));
        // Shown only for media type 1 playlists that have a non-empty third-party id. Every other
        // case is hidden.
        updateAction.setVisibility(!TextUtils.isEmpty(playlistInfo.thirdPlaylistId) && playlistInfo.playlistMediaType == 1 ? View.VISIBLE : View.GONE);
        loadCover(context, playListInfo);

        // Without this config nothing here touches the sync view. THIRD playlists always show it.
        // Other playlists show it once their songs are known, and may first load them behind a
        // loading dialog while the sheet is being built.
        if (!Framework.getConfig().isFakeStatus() && Framework.getConfig().isYTBDownloadSupport()) {
            if (playListInfo.playListType == PlayListType.THIRD) {
                syncAction.setVisibility(View.VISIBLE);
            } else {
                withSongs(newSongs -> updateSyncVisibility(newSongs));
            }
        }

        editAction.setVisibility(playlistInfo.canEdit() ? View.VISIBLE : View.GONE);

        if (Framework.getConfig().supportTMDB()) {
            // Only reached when TMDB is supported. Otherwise the view keeps its layout visibility
            // and title.
            tmdbAction.setVisibility(playlistInfo.playlistMediaType == 1 ? View.VISIBLE : View.GONE);
            tmdbAction.setTitle(context.getString(StringIds.match_tmdb));
        }
    }

    /**
     * Adds on the calling thread, then posts the toast to the UI thread, since withSongs may call
     * back on either thread.
     */
    private static void appendToQueue(List<MusicItemInfo> newSongs) {
        PlayQueueManager.getInstance().addToQueue(newSongs);
        ThreadUtils.runOnUiThread(() -> showEnqueuedToast());
    }

    private void exportSongs(List<MusicItemInfo> newSongs) {
        MusicPlayHelper.export(this.getContext(), this.playlistInfo.name, newSongs);
    }

    // Uses the songs given to the dialog, or loads them in the background
    private void withSongs(SongsCallback consumer) {
        // Given songs go to the consumer at once on the caller's thread, even when the list is
        // empty.
        if (this.songs != null) {
            consumer.onSongsReady(this.songs);
            return;
        }

        // The loading dialog is tied to the top activity because the callers dismiss this sheet
        // before calling here.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        TaskExecutor.execute(() -> loadSongs(loadingDialog, consumer));
    }

    private void addToPlaylist() {
        this.dismiss();

        withSongs(songs -> pickTargetPlaylist(songs));
    }

    private void enqueueNext() {
        this.dismiss();
        withSongs(pickedSongs -> insertIntoQueueNext(pickedSongs));
    }

    private void clearSongs() {
        this.dismiss();
        // clearPlaylistSongs does its database work off this call and posts its UI work back
        // itself.
        TaskExecutor.execute(() -> clearPlaylistSongs(), true);
    }

    private void deletePlaylist() {
        // Third-party playlists are removed from the library at once, with no confirmation. Own
        // playlists are deleted only from the alert's positive button, in onDeleteConfirmed.
        if (playlistInfo.isThirdPlaylist()) {
            YTMusicLibrary.removePlaylist(getContext(), YTMPlaylist.parseFrom(playlistInfo));
            if (removedListener != null) {
                removedListener.onRemoved();
            }
            this.dismiss();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), StyleIds.alert_dialog_theme);
            builder.setTitle(StringIds.delete_playlist_title);
            builder.setMessage(StringIds.delete_playlist_message);
            builder.setPositiveButton(StringIds.delete, (dialog, which) -> onDeleteConfirmed(dialog, which));
            builder.setNegativeButton(android.R.string.cancel, null);
            DialogHelper.showFullWidthDialog(this.getContext(), builder);
        }
    }


    private void openBatchSelect() {
        this.dismiss();
        withSongs(songs -> openBatchSelectSongs(songs));
    }

    private void openEditor() {
        this.dismiss();
        withSongs(songs -> openEditPlaylist(songs));
    }

    private void openTmdbMatch() {
        this.dismiss();
        withSongs(songs -> openTmdbSongs(songs));
    }

    private void enqueueLast() {
        this.dismiss();
        withSongs(pickedSongs -> appendToQueue(pickedSongs));
    }

    private void sharePlaylist() {
        this.dismiss();
        // Needs both setThirdPlaylist and songs passed to the constructor. Songs are never loaded
        // here, so a dialog built without songs always shows the warning.
        if (thirdPlaylist == null || CollectionUtils.isEmpty(songs)) {
            ToastUtils.warning(Framework.getContext(), StringIds.share_unavailable).show();
            return;
        }

        Intent intent = new Intent(getContext(), SharePlaylistActivity.class);
        intent.putExtra("artworkUrl", thirdPlaylist.artwork);
        intent.putExtra("title", thirdPlaylist.name);
        ThirdPlaylistShareProvider provider = new ThirdPlaylistShareProvider(thirdPlaylist, songs);
        intent.putExtra("shareProvider", provider);
        getContext().startActivity(intent);
    }

    private void exportPlaylist() {
        this.dismiss();
        withSongs(songs -> exportSongs(songs));
        // Called right after withSongs returns, so when songs must be loaded this runs before the
        // export itself.
        OfflineTrackSource.recordExport(getContext(), playlistInfo);
    }

    /**
     * Some action fields and click rows share an id, such as deleteAction and deleteRow. For
     * those, visibility set on the action field also shows or hides the row clicked here.
     */
    private void bindViews() {
        coverImage = findViewById(ViewIds.cover);
        titleText = findViewById(ViewIds.title);
        subtitleText = findViewById(ViewIds.subtitle);
        deleteAction = findViewById(ViewIds.delete_item);
        syncAction = findViewById(ViewIds.batch_select_item);
        editAction = findViewById(ViewIds.edit_item);
        shareAction = findViewById(ViewIds.share_item);
        updateAction = findViewById(ViewIds.clear_item);
        tmdbAction = findViewById(ViewIds.tmdb_item);
        addToPlaylistRow = findViewById(ViewIds.add_to_playlist_item);
        addToQueueRow = findViewById(ViewIds.add_to_queue_item);
        playNextRow = findViewById(ViewIds.play_next_item);
        exportRow = findViewById(ViewIds.export_item);
        editRow = findViewById(ViewIds.edit_item);
        batchSelectRow = findViewById(ViewIds.batch_select_item);
        deleteRow = findViewById(ViewIds.delete_item);
        shareRow = findViewById(ViewIds.share_item);
        tmdbRow = findViewById(ViewIds.tmdb_item);
        clearRow = findViewById(ViewIds.clear_item);

        addToPlaylistRow.setOnClickListener(v -> onAddToPlaylistClick(v));
        addToQueueRow.setOnClickListener(v -> onAddToQueueClick(v));
        playNextRow.setOnClickListener(v -> onPlayNextClick(v));
        exportRow.setOnClickListener(v -> onExportClick(v));
        editRow.setOnClickListener(v -> onEditClick(v));
        batchSelectRow.setOnClickListener(v -> onBatchSelectClick(v));
        deleteRow.setOnClickListener(v -> onDeleteClick(v));
        shareRow.setOnClickListener(v -> onShareClick(v));
        tmdbRow.setOnClickListener(v -> onTmdbClick(v));
        clearRow.setOnClickListener(v -> onClearClick(v));
    }

    /**
     * Returns a new list of the non-local items in their original order. An empty input gives an
     * empty list.
     */
    private List filterNonLocal(List<MusicItemInfo> infos) {
        List<MusicItemInfo> results = new ArrayList<>();
        for (MusicItemInfo info : infos) {
            if (!info.isLocalFile()) {
                results.add(info);
            }
        }
        return results;
    }

    private void loadCover(Context context, PlayListInfo playListInfo) {
        // Favorite wins over podcast, and podcast wins over artwork. With no artwork URL the cover
        // keeps its layout image.
        if (playListInfo.isFavorite()) {
            coverImage.setImageResource(DrawableIds.favorite_cover);
        } else if (playListInfo.playListType == PlayListType.PODCAST) {
            coverImage.setImageResource(DrawableIds.podcast_cover);
        } else {
            if (!TextUtils.isEmpty(playListInfo.getArtworkUrl())) {
                Object model = ThumbnailLoader.createGlideUrl(playListInfo.sourceWebsiteUrl, playListInfo.getArtworkUrl());
                // override with a single size asks Glide for a square image of that pixel
                // dimension.
                Glide.with(getContext()).load(model)
                        .placeholder(DrawableIds.playlist_placeholder)
                        .override(context.getResources().getDimensionPixelSize(DimenIds.playlist_cover_dimen))
                        .into(coverImage);
            }
        }
    }

    private void onAddToPlaylistClick(View v) {
        addToPlaylist();
    }

    private void onAddToQueueClick(View v) {
        enqueueLast();
    }

    private void onPlayNextClick(View v) {
        enqueueNext();
    }

    private void onExportClick(View v) {
        exportPlaylist();
    }

    private void onEditClick(View v) {
        openEditor();
    }

    private void onBatchSelectClick(View v) {
        openBatchSelect();
    }

    private void onDeleteClick(View v) {
        deletePlaylist();
    }

    private void onShareClick(View v) {
        sharePlaylist();
    }

    private void onTmdbClick(View v) {
        openTmdbMatch();
    }

    private void onClearClick(View v) {
        clearSongs();
    }

    private void loadSongsAndReturn(LoadingDialog loadingDialog, List<MusicItemInfo> songs, SongsCallback consumer) {
        // Runs on the UI thread and stops early once the context's activity is no longer alive.
        if (!ThreadUtils.isActivityAlive(this.getContext())) {
            return;
        }

        loadingDialog.dismiss();
        // An empty or null result closes the loading dialog but never calls the consumer, so the
        // action quietly does nothing.
        if (CollectionUtils.isEmpty(songs)) {
            return;
        }

        consumer.onSongsReady(songs);
    }

    private void loadSongs(LoadingDialog loadingDialog, SongsCallback consumer) {
        // The provider is chosen by playlist type. This call runs on the TaskExecutor thread, and
        // the result hops back to the UI thread below.
        List<MusicItemInfo> songs = PlaylistProviderRegistry.forType(this.playlistInfo.playListType)
                .loadItems(this.getContext(), this.playlistInfo, 0);
        ThreadUtils.runOnUiThread(() -> loadSongsAndReturn(loadingDialog, songs, consumer));
    }

    private void updateSyncVisibility(List<MusicItemInfo> songs) {
        // For example, three songs that are all local files leave no online songs, so sync is
        // hidden. One online song shows it.
        songs = filterNonLocal(songs);
        syncAction.setVisibility(CollectionUtils.isEmpty(songs) ? View.GONE : View.VISIBLE);
    }

    private void addSongsToPlaylists(List<MusicItemInfo> songs, List<PlayListInfo> playListInfos) {
        // Writes the same songs into every picked playlist one after another, then shows a single
        // success toast.
        for (PlayListInfo selectedPlaylist : playListInfos) {
            MusicDbHelper.addItemsToPlaylist(
                    this.getContext(),
                    selectedPlaylist.id,
                    songs
            );

        }

        ToastUtils.success(Framework.getContext(), StringIds.added_to_playlist).show();
    }

    private void pickTargetPlaylist(List<MusicItemInfo> songs) {
        // Any exception from building or showing the picker is swallowed, so nothing is shown.
        try {
            PlaylistPickerDialog pickerDialog = new PlaylistPickerDialog(getContext());
            pickerDialog.setListener(pickedPlaylists -> addSongsToPlaylists(songs, pickedPlaylists));
            pickerDialog.show();
        } catch (Exception ignored) {
        }
    }

    private static void showAddedToast() {
        ToastUtils.success(Framework.getContext(), StringIds.added_to_play_next).show();
    }

    /**
     * Same as appendToQueue but places the songs right after the current item through addNext.
     */
    private static void insertIntoQueueNext(List<MusicItemInfo> newSongs) {
        PlayQueueManager.getInstance().addNext(newSongs);
        ThreadUtils.runOnUiThread(() -> showAddedToast());
    }

    private void onSongsCleared() {
        ToastUtils.success(Framework.getContext(), StringIds.playlist_updated).show();
        if (clearedListener != null) {
            clearedListener.onCleared();
        }
    }

    // Resets the playlist type and switches its items to video sources
    private void clearPlaylistSongs() {
        // Sets playlist_type to 0 on the row whose _id matches. The where clause is built by
        // joining the numeric id as text.
        ContentValues values = new ContentValues();
        values.put("playlist_type", 0);
        String whereClause = "_id=" + this.playlistInfo.id;
        ContentResolver contentResolver = getContext().getContentResolver();
        contentResolver.update(PlayListTable.playListUri, values, whereClause, null);

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String songsWhereClause = "play_list_id=" + this.playlistInfo.id;
        // Every item of this playlist gets one update setting media_type to 2 and a new source
        // URL. All updates are sent in a single batch.
        List<MusicItemInfo> localItems = MusicDbHelper.getMusicItems(this.getContext(), songsWhereClause, null);

        for (MusicItemInfo info : localItems) {
            ContentProviderOperation.Builder builder = SyncOperationBuilders.buildUpdate(MusicContract.musicItemUri);

            builder.withValue("media_type", 2);
            // The item's ytVideoId is substituted into the format returned by
            // ApiUrls.getVideoUrlFormat().
            builder.withValue("source_website_url", String.format(ApiUrls.getVideoUrlFormat(), info.ytVideoId));

            // Each operation touches only the one row with this item's _id.
            String selection = "_id=" + info.id;
            builder.withSelection(selection, null);

            operations.add(builder.build());
        }

        try {
            // The authority is the app's package name. A failed batch is ignored, and the success
            // toast and listener still follow.
            contentResolver.applyBatch(
                    this.getContext().getPackageName(),
                    operations);
        } catch (Exception ignored) {
        }

        // Posted to the UI thread because this method runs on the TaskExecutor thread.
        ThreadUtils.runOnUiThread(() -> onSongsCleared());
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Deletes through the application context, then closes the sheet before telling the
        // listener.
        MusicDbHelper.deletePlayList(Framework.getContext(), this.playlistInfo);
        this.dismiss();

        if (removedListener != null) {
            removedListener.onRemoved();
        }
    }

    private void openBatchSelectSongs(List<MusicItemInfo> newSongs) {
        // Only online songs are passed on. With none, a warning shows and nothing opens.
        newSongs = filterNonLocal(newSongs);
        if (CollectionUtils.isEmpty(newSongs)) {
            ToastUtils.warning(Framework.getContext(), StringIds.no_online_songs).show();
            return;
        }

        // The list goes through ObjectCache under "batchSelectData" rather than in the intent.
        // targetAction is set to 1.
        ObjectCache.putCachedObject("batchSelectData", newSongs);
        Intent intent = new Intent(getContext(), BatchSelectSongActivity.class);
        intent.putExtra("targetAction", 1);
        getContext().startActivity(intent);
    }

    /**
     * Static so the result callback holds only the activity. The caller checks that the activity
     * is a SelfPlaylistSongsActivity before the cast below. Results other than RESULT_OK are
     * ignored.
     */
    private static void onSelectPlaylistResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        PlayListInfo playListInfo = (PlayListInfo) data.getSerializableExtra("playlistInfo");
        ((SelfPlaylistSongsActivity) activity).updatePlaylist(playListInfo);
    }

    private void openEditPlaylist(List<MusicItemInfo> songs) {
        // Songs travel through ObjectCache under "data". When the top activity is a
        // SelfPlaylistSongsActivity, the editor starts for a result so that activity can refresh
        // the playlist. Otherwise the editor starts with no result.
        ObjectCache.putCachedObject("data", songs);
        Intent intent = new Intent(getContext(), EditPlaylistInfoActivity.class);
        intent.putExtra("playlistInfo", this.playlistInfo);

        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null && activity instanceof SelfPlaylistSongsActivity) {
            ((ToolbarBaseActivity) activity).startForResult(intent, (requestCode, resultCode, data) -> onSelectPlaylistResult(activity, requestCode, resultCode, data));
        } else {
            getContext().startActivity(intent);
        }
    }

    private void openTmdbSongs(List<MusicItemInfo> newSongs) {
        ArrayList<TmdbFileSourceItemInfo> items = new ArrayList<>();
        for (MusicItemInfo info : newSongs) {
            // Only songs that report canScrape are sent. If none do, nothing opens and no message
            // is shown.
            if (info.canScrape()) {
                items.add(new TmdbFileSourceItemInfo(info));
            }
        }

        if (!CollectionUtils.isEmpty(items)) {
            Intent intent = new Intent(getContext(), TmdbMatchActivity.class);
            intent.putExtra("fileSourceItems", items);
            intent.putExtra("title", getContext().getString(StringIds.match_tmdb));
            getContext().startActivity(intent);
        }
    }

    private static void showEnqueuedToast() {
        ToastUtils.success(Framework.getContext(), StringIds.added_to_queue).show();
    }

    public void setOnClearedListener(OnSongsClearedListener listener) {
        this.clearedListener = listener;
    }

    public void setOnRemovedListener(OnPlaylistRemovedListener listener) {
        this.removedListener = listener;
    }

    /**
     * Also reveals the share action. sharePlaylist needs this playlist together with
     * constructor-given songs.
     */
    public void setThirdPlaylist(YTMPlaylist playlist) {
        this.thirdPlaylist = playlist;
        shareAction.setVisibility(View.VISIBLE);
    }

    public void hideDeleteAction() {
        this.deleteAction.setVisibility(View.GONE);
    }

    public interface OnSongsClearedListener {
        void onCleared();
    }

    public interface OnPlaylistRemovedListener {
        void onRemoved();
    }

    /**
     * Called on the UI thread after a load, or on the caller's thread when songs were given.
     */
    private interface SongsCallback {
        void onSongsReady(List<MusicItemInfo> songs);
    }
}
