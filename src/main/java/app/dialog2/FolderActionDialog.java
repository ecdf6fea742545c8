/*
 * Bottom-sheet menu of actions on one folder: add its items to playlists, queue them, play them
 * next, shuffle-play them, toggle its hidden flag, or send them to TMDB matching. The constructor
 * fills the header from the Folder and mediaType. Every action first dismisses the sheet, then
 * loads the folder's items from MusicDbHelper filtered by mediaType, and stops silently when none
 * come back. Results go to PlayQueueManager, PlaylistPickerDialog, TmdbMatchActivity or
 * MusicPlayHelper, with toasts for queue and playlist changes.
 */
package app.dialog2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvalia.music.base.ui.view.ActionItemView;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.tmdb.model.TmdbFileSourceItemInfo;
import com.mpplay.tmdb.ui.TmdbMatchActivity;
import com.torlabex.download.engine.db.Folder;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.FullScreenBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import toast.ToastUtils;

public class FolderActionDialog extends FullScreenBottomSheetDialog {

    private TextView nameView;
    private TextView infoView;

    private View addToPlaylistView;
    private View enqueueView;
    private View playNowView;
    private View shareView;
    private ActionItemView hideItem;
    private View matchTmdbView;
    private ActionItemView tmdbItem;
    private View hideView;

    /**
     * Both fields are assigned once in the constructor and read by every action. The views are
     * bound before these are set, which works because no click handler can run before the dialog
     * is shown.
     */
    private Folder folder;
    private int mediaType;

    public FolderActionDialog(Context context, Folder folder, int mediaType) {
        super(context, true);
        setContentView(LayoutIds.dialog_folder_action);
        initViews();
        this.folder = folder;
        this.mediaType = mediaType;

        nameView.setText(folder.name);
        // A positive mediaCount shows a formatted count: mediaType 0 picks the media-count string
        // and any other value picks the file-count string. A count of zero or less falls back to
        // showing the folder path.
        if (folder.mediaCount > 0) {
            int tipStrId = mediaType == 0 ? StringIds.folder_media_count : StringIds.folder_file_count;
            infoView.setText(getContext().getString(tipStrId, folder.mediaCount));
        } else {
            infoView.setText(this.folder.path);
        }
        // The title names the opposite of the current state: a hidden folder offers show, a
        // visible one offers hide.
        hideItem.setTitle(context.getString(this.folder.isHide ? StringIds.show_folder : StringIds.hide_folder));

        // When TMDB is not supported, the item's visibility is left as the layout declares it.
        // When it is supported, the item is shown only for mediaType 0.
        if (Framework.getConfig().supportTMDB()) {
            tmdbItem.setVisibility(mediaType == 0 ? View.VISIBLE : View.GONE);
            tmdbItem.setTitle(context.getString(StringIds.match_tmdb));
        }
    }

    private void initViews() {
        nameView = findViewById(ViewIds.folder_name);
        infoView = findViewById(ViewIds.folder_info);

        // tmdbItem and matchTmdbView are found by the same id, as are hideItem and hideView, so
        // each pair is one view held through two types.
        tmdbItem = findViewById(ViewIds.tmdb_item);
        hideItem = findViewById(ViewIds.hide_item);

        addToPlaylistView = findViewById(ViewIds.add_to_playlist_item);
        enqueueView = findViewById(ViewIds.enqueue_item);
        playNowView = findViewById(ViewIds.play_now_item);
        shareView = findViewById(ViewIds.share_item);
        hideView = findViewById(ViewIds.hide_item);
        matchTmdbView = findViewById(ViewIds.tmdb_item);

        addToPlaylistView.setOnClickListener(this::onAddToPlaylistClick);
        enqueueView.setOnClickListener(this::onEnqueueClick);
        playNowView.setOnClickListener(this::onPlayNowClick);
        shareView.setOnClickListener(this::onShareClick);
        hideView.setOnClickListener(this::onHideClick);
        matchTmdbView.setOnClickListener(this::onMatchClick);
    }

    private void onAddToPlaylistClick(View view) {
        addToPlaylist();
    }

    private void onEnqueueClick(View view) {
        enqueue();
    }

    private void onPlayNowClick(View view) {
        playNow();
    }

    private void onShareClick(View view) {
        shareFolder();
    }

    private void onHideClick(View view) {
        toggleFolderHidden();
    }

    private void onMatchClick(View view) {
        matchTmdb();
    }

    /**
     * Adds the same item list to every playlist the picker returned, then shows a single toast
     * however many playlists were chosen.
     */
    private void addToPlaylists(List<MusicItemInfo> items, List<PlayListInfo> results) {
        for (PlayListInfo playListInfo : results) {
            MusicDbHelper.addItemsToPlaylist(getContext(), playListInfo.id, items);
        }
        ToastUtils.makeText(Framework.getContext(), StringIds.added_to_playlist).show();
    }

    private static void showPlayNowToast() {
        ToastUtils.makeText(Framework.getContext(), StringIds.play_now_done).show();
    }

    /**
     * Writes the inverse of the folder's current isHide value, keyed by videoSourceId and path.
     * The in-memory Folder object is not updated here.
     */
    private void setFolderHiddenState() {
        MusicDbHelper.setFolderHidden(getContext(), folder.videoSourceId, folder.path, !folder.isHide);
    }

    private static void showEnqueueToast() {
        ToastUtils.makeText(Framework.getContext(), StringIds.enqueue_done).show();
    }

    /**
     * Runs synchronously on the caller's thread. With mediaType 2, for example, the selection
     * becomes "media_type=2", which restricts the folder query to that type.
     */
    private List<MusicItemInfo> queryFolderItems() {
        String selection = "media_type=" + mediaType;
        return MusicDbHelper.getFolderItems(getContext(), folder, selection);
    }

    private void addToPlaylist() {
        dismiss();

        // Items are queried before the picker opens, so the list captured by the lambda reflects
        // the folder at click time.
        List<MusicItemInfo> items = queryFolderItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        PlaylistPickerDialog dialog = new PlaylistPickerDialog(getContext());
        dialog.setListener(results -> addToPlaylists(items, results));
        dialog.show();
    }

    private void playNow() {
        dismiss();
        List<MusicItemInfo> items = queryFolderItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        PlayQueueManager.getInstance().addNext(items);
        // The toast is posted through ThreadUtils.runOnUiThread after the items have been handed
        // to the queue.
        ThreadUtils.runOnUiThread(FolderActionDialog::showPlayNowToast);
    }

    private void toggleFolderHidden() {
        dismiss();
        // The database write is passed to TaskExecutor instead of running inline in the click
        // handler.
        TaskExecutor.execute(this::setFolderHiddenState, true);
    }

    private void matchTmdb() {
        dismiss();

        List<MusicItemInfo> items = queryFolderItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        // Only items whose canScrape() returns true are wrapped. If the folder has items but none
        // can be scraped, no activity starts.
        ArrayList<TmdbFileSourceItemInfo> fileSourceItemInfos = new ArrayList<>();
        for (MusicItemInfo item : items) {
            if (item.canScrape()) {
                fileSourceItemInfos.add(new TmdbFileSourceItemInfo(item));
            }
        }
        if (CollectionUtils.isEmpty(fileSourceItemInfos)) {
            return;
        }

        // The filtered list travels under the key fileSourceItems and the match_tmdb string under
        // the key title, so the receiving activity must read these same key names.
        Intent intent = new Intent(getContext(), TmdbMatchActivity.class);
        intent.putExtra("fileSourceItems", fileSourceItemInfos);
        intent.putExtra("title", getContext().getString(StringIds.match_tmdb));
        getContext().startActivity(intent);
    }

    private void enqueue() {
        dismiss();
        List<MusicItemInfo> items = queryFolderItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        // Appends with addToQueue, whereas playNow uses addNext. The toast follows on the UI
        // thread.
        PlayQueueManager.getInstance().addToQueue(items);
        ThreadUtils.runOnUiThread(FolderActionDialog::showEnqueueToast);
    }

    private void shareFolder() {
        dismiss();
        List<MusicItemInfo> items = queryFolderItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        // This share action hands the folder name and its items to
        // MusicPlayHelper.shufflePlayList.
        MusicPlayHelper.shufflePlayList(getContext(), this.folder.name, items);
    }

}
