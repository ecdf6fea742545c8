/*
 * Bottom-sheet menu of actions for one music item. The constructor binds views, hides actions by
 * item kind, menu mode and app config, and, when the music library is supported, starts an async
 * song-detail lookup that stores its result in a static cache keyed by video id or query. Actions
 * that need that detail go through runWhenReady, which runs them at once or shows a loading dialog
 * while a background thread polls the cache and then runs them on the UI thread. Most actions
 * dismiss the sheet first and report by toast; confirmed deletions also reach the listener set
 * with setResultListener.
 */
package app.dialog2;

import app.ui.adapter.SongListAdapter;

import dialog.LoadingDialog;

import api.ApiUrls;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.queue.MusicRadioQueueSource;
import com.galvalia.music.base.ui.EditMusicInfoActivity;
import com.galvalia.music.base.ui.view.ActionItemView;
import com.galvalia.music.base.ui.view.MusicCoverView;
import com.galvalia.music.base.util.DialogHelper;
import com.galvalia.music.base.util.MusicApiHelper;
import com.galvalia.music.base.util.MusicDownloadHelper;
import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.YTMusicLibrary;
import com.galvalia.ringtone.ui.AudioCropActivity;
import com.mpplay.tmdb.util.TAppUtil;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.LocalFileManager;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.download.engine.util.ListSorter;
import com.torlabex.download.engine.util.SmartDownloadManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.FullScreenBottomSheetDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import history.SearchHistoryStore;

import toast.ToastUtils;

import share.ShareDialog;

public class MusicItemMenuDialog extends FullScreenBottomSheetDialog {

    /**
     * Static, so a detail loaded by one menu serves later menus for the same key; nothing in this
     * class removes entries. It is synchronized because the lookup callback writes it while the
     * polling thread in waitForCache reads it.
     */
    private static Map<String, YTMItem> ytmItemCache = Collections.synchronizedMap(new HashMap<>());

    private MusicCoverView coverView;
    private TextView titleView;
    private TextView artistView;

    private ImageView favoriteIcon;
    private View favoriteRow;
    private View addToPlaylistRow;
    private ActionItemView playlistAction;
    private ActionItemView downloadAction;
    private ActionItemView radioAction;
    private ActionItemView artistAction;
    private ActionItemView deleteSourceAction;
    private ActionItemView saveToPhoneAction;
    private View saveToPhoneRow;
    private ActionItemView editInfoAction;
    private ActionItemView cropAction;
    private ActionItemView deleteFileAction;
    private View playlistRow;
    private View deleteFileRow;
    private View editInfoRow;
    private View deleteSourceRow;
    private View radioRow;
    private View artistRow;
    private View playNextRow;
    private View removeFromQueueRow;
    private View cropRow;
    private View shareAction;
    private View shareRow;

    private MusicItemInfo musicItem;
    /**
     * Menu context from the caller, 0 via the short constructor. Value 11 swaps the playlist
     * action title, and values 2, 3, 4, 9 and 10 hide that action.
     */
    private int mode;

    /**
     * Optional; notified only after a confirmed file deletion in onDeleteConfirmed.
     */
    private SongListAdapter.OnItemDeletedListener resultListener;

    public MusicItemMenuDialog(Context context, MusicItemInfo musicItem) {
        this(context, musicItem, 0);
    }

    public MusicItemMenuDialog(Context context, MusicItemInfo musicItem, int mode) {
        super(context, true);
        setContentView(LayoutIds.dialogMusicItemMenu);

        bindViews();

        this.musicItem = musicItem;
        this.mode = mode;

        this.titleView.setText(musicItem.getTrack());
        this.artistView.setText(this.musicItem.getArtist());
        this.favoriteIcon.setSelected(YTMusicLibrary.isMusicSaved(getContext(), musicItem));
        // Radio and artist actions depend on the library lookup, so both show only with library
        // support and for non-podcast items.
        this.radioAction.setVisibility(Framework.getConfig().supportMusicLibrary() && !musicItem.isPodcast ? View.VISIBLE : View.GONE);
        this.artistAction.setVisibility(Framework.getConfig().supportMusicLibrary() && !musicItem.isPodcast ? View.VISIBLE : View.GONE);
        this.editInfoAction.setVisibility(musicItem.isLocalFile() ? View.VISIBLE : View.GONE);
        this.deleteFileAction.setVisibility(musicItem.isLocalFile() ? View.VISIBLE : View.GONE);
        // Share needs an item that is not an internal local file and has no positive
        // videoSourceId; crop needs videoSourceId exactly 0, so a negative id keeps share but
        // hides crop.
        this.shareAction.setVisibility(!musicItem.isInternalLocalFile() && musicItem.videoSourceId <= 0 ? View.VISIBLE : View.GONE);
        this.cropAction.setVisibility(musicItem.videoSourceId == 0 ? View.VISIBLE : View.GONE);
        // this.mode is assigned above before canAddToPlaylist runs, which matters because that
        // method reads the field for mode 9.
        this.playlistAction.setTitle(context.getString(mode == 11 ? StringIds.playlistActionAltTitle : StringIds.playlistActionTitle));
        this.playlistAction.setVisibility(canAddToPlaylist(musicItem, mode) ? View.VISIBLE : View.GONE);

        // For a hidden item the delete-file row is relabeled as unhide; its click calls
        // toggleHiddenState, which flips the flag in either direction.
        if (musicItem.isHidden) {
            deleteFileAction.setTitle(context.getString(StringIds.unhide));
        }
        this.deleteSourceAction.setVisibility(musicItem.isLocalFile() ? View.VISIBLE : View.GONE);
        this.downloadAction.setVisibility(canDownload(musicItem) ? View.VISIBLE : View.GONE);
        this.coverView.updateStatus(musicItem, false, false);
        // Save-to-phone is shown only when the sorter allows the item and the config enables
        // saving to phone; either check failing hides it.
        this.saveToPhoneAction.setVisibility(!ListSorter.canSaveToPhone(musicItem) || !Framework.getConfig().supportYTSave2Phone() ? View.GONE : View.VISIBLE);
        if (Framework.getConfig().supportMusicLibrary()) {
            // The callback mutates the shared musicItem, so later actions such as download and
            // share see a video id even if it was empty when the menu opened. onError caches
            // nothing, so actions routed through runWhenReady wait out the poll and then show
            // their own not-found or unavailable toast.
            MusicApiHelper.loadSongDetail(musicItem, new YTReqListener() {
                public void onItemLoaded(YTMItem ytmItem) {
                    if (TextUtils.isEmpty(musicItem.ytVideoId)) {
                        musicItem.ytVideoId = ytmItem.id;
                    }
                    // Songs become mediaType 2 and every other item type 0, matching the value
                    // startRadio gives its seed item.
                    musicItem.mediaType = ytmItem.itemType == YTMItem.YTMItemType.SONG ? 2 : 0;
                    musicItem.sourceWebsiteUrl = String.format(ApiUrls.getVideoUrlFormat(), ytmItem.id);
                    // The key is computed after ytVideoId may have been filled from ytmItem.id,
                    // and hasCachedItem reads the same mutated item, so both sides agree on the
                    // key.
                    ytmItemCache.put(getCacheKey(musicItem), ytmItem);

                    // This check only logs a missing local file; no later step reads its result.
                    String localFilePath = musicItem.getLocalFilePath();
                    if (TextUtils.isEmpty(localFilePath) || !new File(localFilePath).exists()) {
                        SLogger.d("[SmartDownload] cannot save to library, local file is not exist, path: " + localFilePath);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    // The payload is cast to YTMItem; any other type would throw
                    // ClassCastException here.
                    onItemLoaded((YTMItem) data);
                }

                @Override
                public void onError(String errMsg, int errCode, String extra) {

                }
            });
        }
    }

    /**
     * Hidden for modes 2, 3, 4 and 10, for mode 9 via the field, and for any item with a negative
     * playListId. Example: mode 11 with playListId 0 passes every check and shows the action.
     */
    private boolean canAddToPlaylist(MusicItemInfo musicItem, int mode) {
        return mode != 3 && mode != 4
                && this.mode != 9
                && mode != 2
                && mode != 10
                && musicItem.playListId >= 0;
    }

    /**
     * Local files never offer download; remote items do unless their URL is a YouTube URL and the
     * config disallows that kind of download.
     */
    private boolean canDownload(MusicItemInfo musicItem) {
        if (musicItem.isLocalFile()) {
            return false;
        }
        return !DownloadUtils.isYoutubeUrl(musicItem.sourceWebsiteUrl) || Framework.getConfig().isYTMDownloadSupport();
    }

    private static void showNotFoundToast() {
        ToastUtils.error(Framework.getContext(), StringIds.operationFailed).show();
    }

    /**
     * Runs on a TaskExecutor thread started by saveToPhoneAsync; the result toast is posted
     * back to the UI thread.
     */
    private void saveToPhone() {
        // Blocking call on the executor thread; the result is carried to the UI thread through the
        // lambda so the toast is created there.
        boolean saved = SmartDownloadManager.saveToPhone(Framework.getContext(), musicItem);
        ThreadUtils.runOnUiThread(() -> showSaveToPhoneResultToast(saved));
    }

    private static void showSaveToPhoneResultToast(boolean saved) {
        if (saved) {
            ToastUtils.success(Framework.getContext(), StringIds.savedToPhone).show();
        } else {
            ToastUtils.error(Framework.getContext(), StringIds.operationFailed).show();
        }
    }

    private static void showRadioUnavailableToast() {
        ToastUtils.error(Framework.getContext(), StringIds.radioUnavailable).show();
    }

    /**
     * Needs both a cached detail and its radioAction; without either the sheet stays open and only
     * a toast appears.
     */
    private void startRadio() {
        YTMItem ytmItem = ytmItemCache.get(getCacheKey(musicItem));
        if (ytmItem == null || ytmItem.radioAction == null) {
            ThreadUtils.runOnUiThread(MusicItemMenuDialog::showRadioUnavailableToast);
            return;
        }

        dismiss();

        // A synthetic seed item is built from the cached id, titled with the radio title format
        // from the original track and the radio label, and played with a radio queue source seeded
        // from the original item and the cached radio action.
        MusicItemInfo radioMusic = new MusicItemInfo();
        radioMusic.sourceWebsiteUrl = String.format(ApiUrls.getVideoUrlFormat(), ytmItem.id);
        radioMusic.ytVideoId = ytmItem.id;
        radioMusic.title = radioMusic.track = getContext().getString(StringIds.radioTitleFormat, musicItem.track, getContext().getString(StringIds.radio));
        radioMusic.mediaType = 2;
        MusicRadioQueueSource queueSource = new MusicRadioQueueSource(musicItem, ytmItem.radioAction);
        MusicPlayHelper.playWithSource(getContext(), radioMusic, queueSource);
    }

    /**
     * The picker is shown before this sheet dismisses; its listener still calls addToPlaylists on
     * this dialog, which keeps using musicItem after dismissal.
     */
    private void showPlaylistPicker() {
        PlaylistPickerDialog playlistPickerDialog = new PlaylistPickerDialog(getContext());
        playlistPickerDialog.setListener(this::addToPlaylists);
        playlistPickerDialog.show();

        dismiss();
    }

    private void removeFromQueue() {
        dismiss();
        // Queue changes go through the shared PlayQueueManager singleton, so every player view
        // sees them.
        PlayQueueManager.getInstance().removeItem(musicItem);
        ToastUtils.success(Framework.getContext(), StringIds.removedFromQueue).show();
    }

    private void playNext() {
        dismiss();
        PlayQueueManager.getInstance().addNext(musicItem);
        ToastUtils.success(Framework.getContext(), StringIds.addedToPlayNext).show();
    }

    private void requestArtistPage() {
        runWhenReady(this::openArtistPage);
    }

    /**
     * Items with a positive videoSourceId and TMDB support are deleted through TAppUtil with a
     * forwarder bound to this dialog. All others first request write-storage permission on the top
     * activity and reach confirmDeleteFile only when it is granted.
     */
    private void confirmDeleteSource() {
        if (musicItem.videoSourceId > 0 && Framework.getConfig().supportTMDB()) {
            dismiss();
            TAppUtil.deleteSourceFile(getContext(), musicItem.videoSourceId, musicItem.src, new FileDeleteForwarder(this));
        } else {
            PermissionUtils.requestPermissions(ActivityTracker.getInstance().getTopActivity(), new PermissionCallbackAdapter() {
                @Override
                public void onAllGranted() {
                    MusicItemMenuDialog.this.confirmDeleteFile();
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * A positive videoSourceId cannot be downloaded. With a known video id the download starts at
     * once; without one it waits for the lookup, which may supply the id.
     */
    private void startDownloadFlow() {
        if (musicItem.videoSourceId > 0) {
            ToastUtils.error(Framework.getContext(), StringIds.downloadNotSupported).show();
        } else {
            if (TextUtils.isEmpty(musicItem.ytVideoId)) {
                runWhenReady(this::startDownload);
            } else {
                downloadMusic();
            }
        }
    }

    /**
     * Called after waiting for the lookup; the sheet is dismissed before the check, so a missing
     * detail ends with only the not-found toast.
     */
    private void startDownload() {
        dismiss();
        YTMItem ytmItem = ytmItemCache.get(getCacheKey(musicItem));
        if (ytmItem == null) {
            ThreadUtils.runOnUiThread(MusicItemMenuDialog::showNotFoundToast);
            return;
        }
        downloadMusic();
    }

    private void openEditInfo() {
        dismiss();
        Intent intent = new Intent(getContext(), EditMusicInfoActivity.class);
        // The item travels under the extra key "musicItemInfo", the same key openAudioCrop uses.
        intent.putExtra("musicItemInfo", musicItem);
        getContext().startActivity(intent);
    }

    private void toggleHiddenState() {
        dismiss();
        // With an empty src nothing is changed and no toast appears, though the sheet has already
        // been dismissed.
        if (!TextUtils.isEmpty(musicItem.src)) {
            MediaRecordDb.setItemHidden(getContext(), musicItem.videoSourceId, musicItem.src, !musicItem.isHidden);
            ToastUtils.success(Framework.getContext(), StringIds.hiddenStateChanged).show();
        }
    }

    private void toggleFavorite() {
        // Writes the negation of the icon's current state, then flips the icon, so the icon keeps
        // mirroring the saved state.
        YTMusicLibrary.setMusicSaved(getContext(), musicItem, !favoriteIcon.isSelected());
        favoriteIcon.setSelected(!favoriteIcon.isSelected());
    }

    private void removeFromPlaylist() {
        dismiss();
        MediaRecordDb.removeItemFromPlaylist(getContext(), musicItem);
        // The video id is also dropped from search history, but only when one exists.
        if (!TextUtils.isEmpty(musicItem.ytVideoId)) {
            SearchHistoryStore.remove(getContext(), musicItem.ytVideoId);
        }
        ToastUtils.success(Framework.getContext(), StringIds.removedFromList).show();
    }

    private void openAudioCrop() {
        dismiss();

        // Non-local items get NoticeDialog2 instead of the crop screen.
        if (!musicItem.isLocalFile()) {
            new NoticeDialog2(getContext()).show();
            return;
        }

        Intent audioCropIntent = new Intent(getContext(), AudioCropActivity.class);
        audioCropIntent.putExtra("musicItemInfo", musicItem);
        getContext().startActivity(audioCropIntent);
    }

    /**
     * Dismisses first, then runs the blocking save on a TaskExecutor thread.
     */
    private void saveToPhoneAsync() {
        dismiss();
        TaskExecutor.execute(this::saveToPhone);
    }

    private void shareItem() {
        dismiss();
        // musicItem is set in the constructor, so these checks decide whether a shareable source
        // exists: a local path or a video id.
        if (musicItem == null) {
            ToastUtils.error(Framework.getContext(), StringIds.shareUnavailable).show();
            return;
        }

        if (TextUtils.isEmpty(musicItem.getLocalFilePath()) && TextUtils.isEmpty(musicItem.ytVideoId)) {
            ToastUtils.error(Framework.getContext(), StringIds.shareUnavailable).show();
            return;
        }

        if (TextUtils.isEmpty(musicItem.localFilePath)) {
            // Without a local path the share target is a watch URL formatted from the video id.
            String youtubeUrl = String.format("https://music.youtube.com/watch?v=%s&feature=share", musicItem.ytVideoId);
            new ShareDialog(getContext(), youtubeUrl).show();
        } else {
            MusicUtils.shareLocalFile(getContext(), musicItem.localFilePath);
        }
    }

    private void startRadioFlow() {
        runWhenReady(this::startRadio);
    }

    /**
     * Each row field is looked up with the same id as its action field, so the listeners attach to
     * the action views themselves. The playlist row removes from the playlist, the separate
     * add-to-playlist view opens the picker, and the delete-file row toggles the hidden state.
     */
    private void bindViews() {
        coverView = findViewById(ViewIds.coverView);
        titleView = findViewById(ViewIds.titleText);
        artistView = findViewById(ViewIds.artistText);
        playlistAction = findViewById(ViewIds.playlistAction);
        downloadAction = findViewById(ViewIds.downloadAction);
        radioAction = findViewById(ViewIds.radioAction);
        artistAction = findViewById(ViewIds.artistAction);
        deleteSourceAction = findViewById(ViewIds.deleteSourceAction);
        saveToPhoneAction = findViewById(ViewIds.saveToPhoneAction);
        editInfoAction = findViewById(ViewIds.editInfoAction);
        cropAction = findViewById(ViewIds.cropAction);
        favoriteIcon = findViewById(ViewIds.favoriteIcon);
        deleteFileAction = findViewById(ViewIds.deleteFileAction);
        shareAction = findViewById(ViewIds.shareAction);
        favoriteRow = findViewById(ViewIds.favoriteIcon);
        addToPlaylistRow = findViewById(ViewIds.addToPlaylistAction);
        playlistRow = findViewById(ViewIds.playlistAction);
        deleteFileRow = findViewById(ViewIds.deleteFileAction);
        editInfoRow = findViewById(ViewIds.editInfoAction);
        deleteSourceRow = findViewById(ViewIds.deleteSourceAction);
        radioRow = findViewById(ViewIds.radioAction);
        artistRow = findViewById(ViewIds.artistAction);
        saveToPhoneRow = findViewById(ViewIds.saveToPhoneAction);
        playNextRow = findViewById(ViewIds.playNextAction);
        removeFromQueueRow = findViewById(ViewIds.removeFromQueueAction);
        cropRow = findViewById(ViewIds.cropAction);
        shareRow = findViewById(ViewIds.shareAction);
        favoriteRow.setOnClickListener(this::onFavoriteClick);
        addToPlaylistRow.setOnClickListener(this::onAddToPlaylistClick);
        playlistRow.setOnClickListener(this::onRemoveFromPlaylistClick);
        deleteFileRow.setOnClickListener(this::onDeleteFileClick);
        editInfoRow.setOnClickListener(this::onEditInfoClick);
        deleteSourceRow.setOnClickListener(this::onDeleteSourceClick);
        downloadAction.setOnClickListener(this::onDownloadClick);
        radioRow.setOnClickListener(this::onRadioClick);
        artistRow.setOnClickListener(this::onArtistClick);
        saveToPhoneRow.setOnClickListener(this::onSaveToPhoneClick);
        playNextRow.setOnClickListener(this::onPlayNextClick);
        removeFromQueueRow.setOnClickListener(this::onRemoveFromQueueClick);
        cropRow.setOnClickListener(this::onCropClick);
        shareRow.setOnClickListener(this::onShareClick);
    }

    // Runs the action at once if the song details are cached, otherwise after a loading dialog.
    private void runWhenReady(Runnable action) {
        if (hasCachedItem()) {
            action.run();
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
        TaskExecutor.execute(() -> waitForCache(loadingDialog, action));
    }

    /**
     * Example: ytVideoId "abc" gives key "abc"; an empty ytVideoId falls back to the item's query
     * text.
     */
    private String getCacheKey(MusicItemInfo music) {
        return !TextUtils.isEmpty(music.ytVideoId) ? music.ytVideoId : music.getQuery();
    }

    private void downloadMusic() {
        dismiss();
        MusicDownloadHelper.startDownload(getContext(), musicItem, false);
    }

    private void confirmDeleteFile() {
        // Reached after the permission grant; a non-local item gets an error toast and the sheet
        // closes. The cancel button has no listener, so cancelling leaves the sheet open.
        if (!musicItem.isLocalFile()) {
            ToastUtils.error(Framework.getContext(), StringIds.operationFailed).show();
            dismiss();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleIds.alertDialogTheme);
        builder.setTitle(StringIds.deleteFileTitle);
        builder.setMessage(StringIds.deleteFileMessage);
        builder.setPositiveButton(StringIds.delete, this::onDeleteConfirmed);
        builder.setNegativeButton(android.R.string.cancel, null);
        DialogHelper.showFullWidthDialog(getContext(), builder);
    }

    private boolean hasCachedItem() {
        return ytmItemCache.containsKey(getCacheKey(musicItem));
    }

    private void onFavoriteClick(View view) {
        toggleFavorite();
    }

    private void onAddToPlaylistClick(View view) {
        showPlaylistPicker();
    }

    private void onRemoveFromPlaylistClick(View view) {
        removeFromPlaylist();
    }

    private void onDeleteFileClick(View view) {
        toggleHiddenState();
    }

    private void onEditInfoClick(View view) {
        openEditInfo();
    }

    private void onDeleteSourceClick(View view) {
        confirmDeleteSource();
    }

    private void onDownloadClick(View view) {
        startDownloadFlow();
    }

    private void onRadioClick(View view) {
        startRadioFlow();
    }

    private void onArtistClick(View view) {
        requestArtistPage();
    }

    private void onSaveToPhoneClick(View view) {
        saveToPhoneAsync();
    }

    private void onPlayNextClick(View view) {
        playNext();
    }

    private void onRemoveFromQueueClick(View view) {
        removeFromQueue();
    }

    private void onCropClick(View view) {
        openAudioCrop();
    }

    private void onShareClick(View view) {
        shareItem();
    }

    /**
     * Any exception from the action is logged and shown as the generic failure toast, so a failed
     * action never propagates out of the UI-thread callback.
     */
    private static void dismissAndRun(LoadingDialog loadingDialog, Runnable action) {
        try {
            loadingDialog.dismiss();
            action.run();
        } catch (Exception e) {
            SLogger.d("menu action failed: " + e);
            showNotFoundToast();
        }
    }

    // Polls for up to five seconds until the song details are cached.
    private void waitForCache(LoadingDialog loadingDialog, Runnable action) {
        long start = System.currentTimeMillis();
        while (!hasCachedItem() && System.currentTimeMillis() - start < 5000) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        ThreadUtils.runOnUiThread(() -> dismissAndRun(loadingDialog, action));
    }

    /**
     * Runs on a TaskExecutor thread, queued by onDeleteConfirmed.
     */
    private void deleteLocalRecord() {
        LocalFileManager.deleteFile(getContext(), musicItem);
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // The order is: playlist record removed, success toast, listener notified, then the file
        // deleted in the background. So the toast and listener run before the file is actually
        // gone.
        dismiss();
        MediaRecordDb.removeItemFromPlaylist(getContext(), musicItem);
        ToastUtils.success(Framework.getContext(), StringIds.fileDeleted).show();
        if (resultListener != null) {
            resultListener.onItemDeleted(musicItem);
        }
        TaskExecutor.execute(this::deleteLocalRecord);
    }

    /**
     * Each chosen playlist gets one replacing insert; an empty selection still shows the success
     * toast.
     */
    private void addToPlaylists(List<PlayListInfo> list) {
        for (PlayListInfo playListInfo : list) {
            MediaRecordDb.addItemToPlaylistReplacing(getContext(), musicItem, playListInfo.id);
        }
        ToastUtils.success(Framework.getContext(), StringIds.addedToPlaylist).show();
    }

    private void openArtistPage() {
        YTMItem ytmItem = ytmItemCache.get(getCacheKey(musicItem));
        if (ytmItem == null || TextUtils.isEmpty(ytmItem.artistBrowseId)) {
            ToastUtils.error(Framework.getContext(), StringIds.artistNotFound).show();
            return;
        }


        // Name fallback: cached artist name, else the item's artist, else a single space, so
        // ArtistInfo never gets an empty name.
        String artistName = !TextUtils.isEmpty(ytmItem.artistName) ? ytmItem.artistName : musicItem.artist;
        artistName = !TextUtils.isEmpty(artistName) ? artistName : " ";
        ArtistInfo artistInfo = new ArtistInfo();
        artistInfo.thirdArtistId = ytmItem.artistBrowseId;
        artistInfo.name = artistName;
        MusicNavigator.startArtistDetail(getContext(), artistInfo);
        dismiss();
    }

    /**
     * Replaces any earlier listener; pass null to stop notifications.
     */
    public void setResultListener(SongListAdapter.OnItemDeletedListener listener) {
        this.resultListener = listener;
    }
}
