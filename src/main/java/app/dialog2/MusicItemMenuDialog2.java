/*
 * Bottom-sheet menu of actions for one MusicItemInfo: sharing, playlists, delete, hide, vault,
 * edit info, cloud upload, TMDB match and detail, source download, keyword search and the sleep
 * timer. The constructor chooses which rows appear from the item's local-file flags,
 * videoSourceId, tbId and Framework config switches, loads the cover, and starts a countdown that
 * mirrors the SleepTimer's remaining time. Each click handler forwards to one action method. Most
 * actions dismiss the sheet first and keep using musicItem in their callbacks. dismiss always
 * cancels the countdown, and a confirmed local delete reports through the listener given to
 * setActionListener.
 */
package app.dialog2;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.engine.LinuxEnvironment;
import app.ui.adapter.SongListAdapter;

import dialog.LoadingDialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.music.base.ui.EditVideoInfoActivity;
import com.galvalia.music.base.ui.view.ActionItemView;
import com.galvalia.music.base.util.DialogHelper;
import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.SleepTimer;
import com.mpplay.tmdb.db.TmdbDBHelper;
import com.mpplay.tmdb.model.TmdbFileSourceItemInfo;
import com.mpplay.tmdb.model.TmdbMediaItemInfo;
import com.mpplay.tmdb.ui.TmdbMatchActivity;
import com.mpplay.tmdb.util.TAppUtil;
import com.mpplay.tmdb.util.TmdbCacheHelper;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicDeleteHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;
import com.dalmelia.lib.widget.FullScreenBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

import toast.ToastUtils;

import share.ShareDialog;

public class MusicItemMenuDialog2 extends FullScreenBottomSheetDialog {
    private ImageView coverImage;
    private TextView countdownText;
    private TextView titleText;
    private ActionItemView safeFolderItem;
    private ActionItemView hideItem;
    private ActionItemView editInfoItem;
    private ActionItemView deleteItem;
    private ActionItemView openSourceItem;
    private View openFolderItem;

    /**
     * Where an item field and a click-area field use the same id they refer to one view: the item
     * field drives visibility and title, and the click-area field carries the listener.
     */
    private View addToPlaylistClickArea;

    private View cloudDiskClickArea;

    private View deleteClickArea;
    private View openSourceClickArea;

    private View ytbPlayClickArea;

    private View cloudUploadClickArea;

    private View editInfoClickArea;
    private View openFolderClickArea;

    private View vaultClickArea;

    private View hideClickArea;

    private View tmdbDetailItem;
    private ActionItemView tmdbMatchItem;
    private View sleepTimerClickArea;
    private View tmdbMatchClickArea;


    private ActionItemView cloudUploadItem;
    private View ytbPlayItem;
    /**
     * Null whenever no countdown is running; cancelCountdown resets it.
     */
    private CountDownTimer countdownTimer;
    private MusicItemInfo musicItem;
    /**
     * Told only when a local delete is confirmed in onDeleteConfirmed; may stay null.
     */
    private SongListAdapter.OnItemDeletedListener actionListener;

    public MusicItemMenuDialog2(Context context, MusicItemInfo musicItemInfo) {
        super(context, true);
        setContentView(LayoutIds.dialogMediaItemMenu);
        bindViews();

        this.musicItem = musicItemInfo;
        titleText.setText(musicItemInfo.getTrack());

        // Row visibility is decided once here from the item and the config and is not re-evaluated
        // while the sheet is open.
        safeFolderItem.setVisibility(canMoveToSafeFolder() ? View.VISIBLE : View.GONE);
        hideItem.setVisibility(canHide() ? View.VISIBLE : View.GONE);
        // For an item that is already hidden, the same row reads unhide, because toggleHidden
        // flips the stored flag.
        if (musicItemInfo.isHidden) {
            hideItem.setTitle(context.getString(StringIds.unhide));
        }

        // Cloud upload and edit info are offered only for files on the device.
        cloudUploadItem.setVisibility(musicItem.isLocalFile() ? View.VISIBLE : View.GONE);
        editInfoItem.setVisibility(musicItem.isLocalFile() ? View.VISIBLE : View.GONE);
        deleteItem.setVisibility(canDelete() ? View.VISIBLE : View.GONE);
        openSourceItem.setVisibility(canDownload(musicItemInfo) ? View.VISIBLE : View.GONE);
        // The open-folder row, which actually shares the file or website, appears for items that
        // are neither internal local files nor video-source items (videoSourceId of zero or
        // below).
        openFolderItem.setVisibility(!musicItem.isInternalLocalFile() && musicItem.videoSourceId <= 0 ? View.VISIBLE : View.GONE);
        ytbPlayItem.setVisibility(Framework.getConfig().isYTBPlaySupport() ? View.VISIBLE : View.GONE);
        // A positive videoSourceId makes the item matchable, and a positive tbId shows the detail
        // row.
        tmdbMatchItem.setVisibility(musicItemInfo.videoSourceId > 0 ? View.VISIBLE : View.GONE);
        tmdbDetailItem.setVisibility(musicItem.tbId > 0 ? View.VISIBLE : View.GONE);

        ThumbnailLoader.loadCover(context, musicItem, coverImage, DrawableIds.defaultCover);

        // Started last because it writes to countdownText, which bindViews must already have set.
        startCountdown();
    }

    private void openEditInfo() {
        dismiss();
        Intent intent = new Intent(getContext(), EditVideoInfoActivity.class);
        // The receiving activity reads the item from the "musicItemInfo" extra.
        intent.putExtra("musicItemInfo", musicItem);
        getContext().startActivity(intent);
    }

    /**
     * Local files are shared by their path; any other item opens a ShareDialog with its source
     * website URL. The sheet closes before the null check, so it closes either way.
     */
    private void shareFileOrWebsite() {
        dismiss();
        if (musicItem == null) {
            ToastUtils.warning(Framework.getContext(), StringIds.shareFailed).show();
            return;
        }

        if (musicItem.isLocalFile()) {
            MusicUtils.shareVideoFile(getContext(), musicItem.getLocalFilePath());
        } else {
            ShareDialog shareDialog = new ShareDialog(getContext(), musicItem.sourceWebsiteUrl);
            shareDialog.show();
        }
    }

    /**
     * Leaves the menu open. When the timer dialog reports a change, restartCountdown rebuilds the
     * countdown from the new remaining time.
     */
    private void showSleepTimerDialog() {
        SleepTimerDialog2 timerDialog = new SleepTimerDialog2(getContext());
        timerDialog.setListener(this::restartCountdown);
        timerDialog.show();
    }

    /**
     * Does nothing when no countdown exists, so both dismiss and startCountdown can call it.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Delete and hide share one rule: the item is a file on the device or a video-source item.
     */
    private boolean canDelete() {
        return musicItem.isLocalFile() || musicItem.videoSourceId > 0;
    }

    /**
     * Local files never offer this row. Remote items qualify unless the URL is YouTube-only, in
     * which case the config's YTB download switch decides.
     */
    private boolean canDownload(MusicItemInfo musicItemInfo) {
        if (musicItemInfo.isLocalFile()) {
            return false;
        }
        if (!DownloadUtils.isYoutubeVideoOnly(musicItemInfo.sourceWebsiteUrl)) {
            return true;
        }
        return Framework.getConfig().isYTBDownloadSupport();
    }

    private boolean canHide() {
        return musicItem.isLocalFile() || musicItem.videoSourceId > 0;
    }

    /**
     * Needs safe-folder support in the config and a local file that is not internal.
     */
    private boolean canMoveToSafeFolder() {
        if (!Framework.getConfig().supportSafeFolder()) {
            return false;
        }
        return musicItem.isLocalFile() && !musicItem.isInternalLocalFile();
    }


    /**
     * Rebuilds the countdown from the SleepTimer's remaining milliseconds, ticking once per
     * second, and hides the label when nothing remains. For example, a tick at 90,500 ms shows
     * TimeFormatter.format(90), because integer division drops the 500 ms.
     */
    private void startCountdown() {
        // Any running countdown is cancelled first so that two timers never write to the label.
        if (countdownTimer != null) {
            cancelCountdown();
        }
        long remainingMillis = SleepTimer.getInstance().getRemainingMillis();
        if (remainingMillis > 0) {
            countdownText.setVisibility(View.VISIBLE);
            countdownTimer = new CountDownTimer(remainingMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownText.setText(TimeFormatter.format((int) (millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    // Hides the label once the sleep time runs out.
                    countdownText.setVisibility(View.GONE);
                }
            };
            countdownTimer.start();
        } else {
            // The timer is also cleared here, so a restart after the sleep timer stops leaves no
            // countdown behind.
            countdownText.setVisibility(View.GONE);
            cancelCountdown();
        }
    }

    private void bindViews() {
        coverImage = findViewById(ViewIds.coverIv);
        titleText = findViewById(ViewIds.nameTv);
        safeFolderItem = findViewById(ViewIds.vaultItem);
        hideItem = findViewById(ViewIds.hideItem);
        editInfoItem = findViewById(ViewIds.editInfoItem);
        cloudUploadItem = findViewById(ViewIds.cloudUploadItem);
        openSourceItem = findViewById(ViewIds.openSourceItem);
        deleteItem = findViewById(ViewIds.deleteItem);
        tmdbMatchItem = findViewById(ViewIds.tmdbMatchItem);
        openFolderItem = findViewById(ViewIds.openFolderItem);
        countdownText = findViewById(ViewIds.countdownTv);
        ytbPlayItem = findViewById(ViewIds.ytbPlayItem);

        tmdbMatchClickArea = findViewById(ViewIds.tmdbMatchItem);
        openSourceClickArea = findViewById(ViewIds.openSourceItem);
        ytbPlayClickArea = findViewById(ViewIds.ytbPlayItem);
        cloudUploadClickArea = findViewById(ViewIds.cloudUploadItem);
        openFolderClickArea = findViewById(ViewIds.openFolderItem);
        addToPlaylistClickArea = findViewById(ViewIds.addToPlaylistItem);
        deleteClickArea = findViewById(ViewIds.deleteItem);
        vaultClickArea = findViewById(ViewIds.vaultItem);
        hideClickArea = findViewById(ViewIds.hideItem);
        editInfoClickArea = findViewById(ViewIds.editInfoItem);
        cloudDiskClickArea = findViewById(ViewIds.cloudDiskItem);
        tmdbDetailItem = findViewById(ViewIds.tmdbDetailItem);
        sleepTimerClickArea = findViewById(ViewIds.sleepTimerItem);

        tmdbMatchClickArea.setOnClickListener(this::onTmdbMatchClicked);
        openSourceClickArea.setOnClickListener(this::onOpenSourceClicked);
        // The ytbPlay row runs searchByKeyword, which starts a keyword search for the track.
        ytbPlayClickArea.setOnClickListener(this::onYtbPlayClicked);
        cloudUploadClickArea.setOnClickListener(this::onCloudUploadClicked);
        // This row runs shareFileOrWebsite; it does not browse a folder.
        openFolderClickArea.setOnClickListener(this::onOpenFolderClicked);
        addToPlaylistClickArea.setOnClickListener(this::onAddToPlaylistClicked);
        deleteClickArea.setOnClickListener(this::onDeleteClicked);
        vaultClickArea.setOnClickListener(this::onAddToVaultClicked);
        hideClickArea.setOnClickListener(this::onHideClicked);
        editInfoClickArea.setOnClickListener(this::onEditInfoClicked);
        cloudDiskClickArea.setOnClickListener(this::onCloudDiskClicked);
        tmdbDetailItem.setOnClickListener(this::onTmdbDetailClicked);
        sleepTimerClickArea.setOnClickListener(this::onSleepTimerClicked);
    }

    /**
     * Reached from the non-TMDB delete branch after the storage permission is granted. A non-local
     * item gets a failure toast and the sheet closes without a prompt. Confirming runs
     * onDeleteConfirmed; cancelling leaves the sheet open.
     */
    private void showDeleteConfirm() {
        if (!musicItem.isLocalFile()) {
            ToastUtils.warning(Framework.getContext(), StringIds.operationFailed).show();
            dismiss();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleIds.alertDialogTheme);
        builder.setTitle(StringIds.deleteTitle);
        builder.setMessage(StringIds.deleteMessage);
        builder.setPositiveButton(StringIds.deleteConfirm, this::onDeleteConfirmed);
        builder.setNegativeButton(android.R.string.cancel, null);
        DialogHelper.showFullWidthDialog(getContext(), builder);
    }



    private void onOpenSourceClicked(View view) {
        openSourceWithPermission();
    }

    private void onYtbPlayClicked(View view) {
        searchByKeyword();
    }

    private void onCloudUploadClicked(View view) {
        uploadItem();
    }

    private void onOpenFolderClicked(View view) {
        shareFileOrWebsite();
    }

    private void onAddToPlaylistClicked(View view) {
        showPlaylistChooser();
    }

    private void onDeleteClicked(View view) {
        deleteItemFile();
    }

    private void onAddToVaultClicked(View view) {
        addToVault();
    }

    private void onHideClicked(View view) {
        toggleHidden();
    }

    private void onEditInfoClicked(View view) {
        openEditInfo();
    }

    private void onCloudDiskClicked(View view) {
        openCloudDisk();
    }

    private void onTmdbDetailClicked(View view) {
        jumpToTmdbDetail();
    }

    private void onSleepTimerClicked(View view) {
        showSleepTimerDialog();
    }


    private void onTmdbMatchClicked(View view) {
        matchTmdb();
    }

    /**
     * Runs on a TaskExecutor worker. It also drops the TMDB record when TMDB support is on.
     */
    private void removeFromLibrary() {
        MusicDeleteHelper.deleteMusicItem(getContext(), musicItem);
        if (Framework.getConfig().supportTMDB()) {
            TmdbDBHelper.onMediaRemoved(getContext(), new TmdbFileSourceItemInfo(musicItem));
        }
    }


    /**
     * Closing the sheet, removing the item from playlists and notifying the listener all happen
     * before the slower library removal, which is handed to a background task.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dismiss();
        MusicDbHelper.removeItemFromPlaylist(getContext(), musicItem);
        ToastUtils.success(Framework.getContext(), StringIds.deleteSuccess).show();
        if (actionListener != null) {
            actionListener.onItemDeleted(musicItem);
        }
        TaskExecutor.execute(this::removeFromLibrary);
    }

    /**
     * Adds the item to every chosen playlist with the replacing variant, then shows one success
     * toast, even when the list is empty.
     */
    private void addToPlaylists(List<PlayListInfo> playListInfos) {
        for (PlayListInfo info : playListInfos) {
            MusicDbHelper.addItemToPlaylistReplacing(getContext(), musicItem, info.id);
        }
        ToastUtils.success(Framework.getContext(), StringIds.addedToPlaylist).show();
    }

    /**
     * Runs after the one-second delay posted by uploadToCloud; an empty path means the conversion
     * produced nothing. If the context is no longer a live activity, it returns without touching
     * the progress dialog.
     */
    private void checkUploadResult(LoadingDialog progressDialog, String filePath) {
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }
        progressDialog.dismiss();
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.error(Framework.getContext(), StringIds.operationFailed).show();
        } else {
            ToastUtils.success(Framework.getContext(), StringIds.operationSuccess).show();
        }
    }

    /**
     * Runs on a TaskExecutor worker. It converts the item to audio and, when a path comes back,
     * sends the download-completed action with that path through LocalBroadcastManager. The result
     * check is posted with a 1000 ms delay.
     */
    private void uploadToCloud(LoadingDialog progressDialog) {
        String musicFilePath = MusicUtils.convertToAudio(Framework.getContext(), musicItem);
        if (!TextUtils.isEmpty(musicFilePath)) {
            Intent intent = new Intent();
            intent.setAction("com.torlabex.action.download.completed");
            intent.putExtra("newFilePath", musicFilePath);
            LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(intent);
        }

        ThreadUtils.postDelayed(() -> {
            checkUploadResult(progressDialog, musicFilePath);
        }, 1000);
    }

    private void openSourceWebsite() {
        if (musicItem == null) {
            ToastUtils.warning(Framework.getContext(), StringIds.sourceUnavailable).show();
            return;
        }
        // A video-source item has no source page to open here, so it gets a not-supported toast;
        // any other item's URL goes to the download flow.
        if (musicItem.videoSourceId > 0) {
            ToastUtils.warning(Framework.getContext(), StringIds.notSupported).show();
            return;
        }
        DownloadUtils.startVideoAppDownload(getContext(), musicItem.sourceWebsiteUrl, true);
    }

    /**
     * Called by the vault manager. The item leaves its playlists only when the add succeeded.
     */
    private void onAddedToVault(Activity activity, boolean added) {
        if (!added) {
            return;
        }
        MusicDbHelper.removeItemFromPlaylist(activity, musicItem);
    }

    private void restartCountdown() {
        startCountdown();
    }

    /**
     * The chooser is shown first and the sheet dismissed afterward. The chooser's selection comes
     * back to addToPlaylists, which still uses musicItem.
     */
    private void showPlaylistChooser() {
        PlaylistPickerDialog playlistDialog = new PlaylistPickerDialog(getContext(), 1);
        playlistDialog.setListener(this::addToPlaylists);
        playlistDialog.show();
        dismiss();
    }

    /**
     * Starts the cloud-disk screen with an implicit action limited to this app's own package, so
     * only an activity inside this app can receive it.
     */
    private void openCloudDisk() {
        dismiss();
        Intent intent = new Intent();
        intent.setAction("com.app.whatsapp.cloud.disk.ui.CloudDiskActivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getContext().getPackageName());
        getContext().startActivity(intent);
    }

    /**
     * Closes the sheet and shows a toast when LinuxEnvironment is not ready. Otherwise it shows a
     * loading dialog while uploadToCloud runs on TaskExecutor.
     */
    private void uploadItem() {
        dismiss();
        if (!LinuxEnvironment.isReady()) {
            ToastUtils.warning(Framework.getContext(), StringIds.notSupported).show();
            return;
        }
        final LoadingDialog progressDialog = new LoadingDialog(getContext(), true);
        progressDialog.show();
        TaskExecutor.execute(() -> {
            uploadToCloud(progressDialog);
        }, true);
    }


    /**
     * With TMDB support, video-source items are deleted through TAppUtil, with a
     * DeletedListenerAdapter wrapping this dialog. Everything else needs write access to external
     * storage, and the confirm prompt appears only when every requested permission is granted. The
     * request is made on the top tracked activity, not on this dialog's context.
     */
    private void deleteItemFile() {
        if (musicItem.videoSourceId > 0 && Framework.getConfig().supportTMDB()) {
            dismiss();
            TAppUtil.deleteSourceFile(getContext(), musicItem.videoSourceId, musicItem.src, new DeletedListenerAdapter(this));
        } else {
            PermissionCallbackAdapter callback = new PermissionCallbackAdapter() {
                @Override
                public void onAllGranted() {
                    showDeleteConfirm();
                }
            };
            PermissionUtils.requestPermissions(ActivityTracker.getInstance().getTopActivity(), callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void openSourceWithPermission() {
        // The sheet closes before the permission step, so any prompt appears on its own.
        dismiss();

        ActivityUtils.runWithPermission(getContext(), () -> {
            openSourceWebsite();
        });
    }

    /**
     * An item without a src is skipped silently after the sheet closes. Otherwise the stored
     * hidden flag, keyed by videoSourceId and src, is set to the opposite of the item's current
     * flag.
     */
    private void toggleHidden() {
        dismiss();
        if (TextUtils.isEmpty(musicItem.src)) {
            return;
        }
        MusicDbHelper.setItemHidden(getContext(), musicItem.videoSourceId, musicItem.src, !musicItem.isHidden);
        ToastUtils.success(Framework.getContext(), StringIds.hiddenStateChanged).show();
    }

    private void matchTmdb() {
        dismiss();
        // Without TMDB support, this method and jumpToTmdbDetail only close the sheet.
        if (Framework.getConfig().supportTMDB()) {
            Intent intent = new Intent(getContext(), TmdbMatchActivity.class);
            TmdbFileSourceItemInfo sourceItemInfo = new TmdbFileSourceItemInfo(musicItem);
            intent.putExtra("fileSourceItem", sourceItemInfo);
            getContext().startActivity(intent);
        }
    }

    private void jumpToTmdbDetail() {
        dismiss();
        if (Framework.getConfig().supportTMDB()) {
            // The detail screen opens only when TmdbCacheHelper holds the tbId; a cache miss does
            // nothing.
            TmdbMediaItemInfo mediaItemInfo = TmdbCacheHelper.getMediaItemInfo(musicItem.tbId);
            if (mediaItemInfo != null) {
                TAppUtil.jumpMediaDetailActivity(getContext(), mediaItemInfo);
            }
        }
    }

    /**
     * Needs a local path and a live top activity. The vault callback is handed that same activity
     * for the playlist update.
     */
    private void addToVault() {
        dismiss();
        if (TextUtils.isEmpty(musicItem.getLocalFilePath())) {
            ToastUtils.warning(Framework.getContext(), StringIds.operationFailed).show();
            return;
        }

        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (!ThreadUtils.isActivityAlive(activity)) {
            return;
        }
        List<String> files = new ArrayList<>();
        files.add(musicItem.getLocalFilePath());
        Framework.getVaultManager().add2Vault(activity, files, added -> onAddedToVault(activity, added));
    }

    private void searchByKeyword() {
        dismiss();
        MusicNavigator.startSearchByKeyword(getContext(), musicItem);
    }

    public void setActionListener(SongListAdapter.OnItemDeletedListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling here stops onTick from writing to the label after the sheet is gone.
        cancelCountdown();
    }

}
