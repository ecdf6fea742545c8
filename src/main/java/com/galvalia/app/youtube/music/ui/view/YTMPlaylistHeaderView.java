/*
 * Header for a YouTube Music playlist screen. updateInfo receives the playlist and its tracks,
 * fills the texts and artwork, and sets the save and download states. It then starts two
 * background jobs: one writes the name and artwork back into the stored playlist and album rows,
 * and the other loads matching library items into the embedded song view. The click handlers read
 * the playlist and track list that updateInfo stored. Before the first updateInfo, more, play and
 * save do nothing, and batch select and download return on the empty list. The batch screens get
 * their tracks through ObjectCache under "batchSelectData".
 */
package com.galvalia.app.youtube.music.ui.view;

import Q1.DrawableIds;
import Q1.LayoutIds;
import Q1.ResourceIds;

import app.dialog2.PromoDialog;
import app.dialog2.PlaylistOptionsDialog;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.music.base.ui.BatchSelectSongActivity;
import com.galvalia.music.base.ui.view.AbsPlaylistHeaderView;
import com.galvalia.music.base.ui.view.LibrarySongView;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.YTMusicLibrary;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.PlayListTable;
import com.torlabex.download.engine.db.AlbumTable;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.sync.SyncOperationBuilders;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import offline.OfflineTrackSource;

import app.resources.LibraryViewIds;

import app.image.AvatarModel;

public class YTMPlaylistHeaderView extends AbsPlaylistHeaderView {

    /**
     * Shown or hidden once in the constructor from the music-library config; updateInfo does not
     * change it.
     */
    private View actionVG;
    private ImageView saveIV;
    private ImageView downloadIV;
    private TextView titleTV;
    private TextView nameTV;
    /**
     * These are looked up by the same ids as downloadIV and saveIV, so the tapped views are the
     * ones whose enabled and selected states updateInfo sets.
     */
    private View mMoreIV;
    private View mDownloadIV;
    private View mSaveIV;
    private ImageView mSnapshotIV;
    private TextView subtitleTV;
    private View mPlayIV;
    private View mBatchSelectIV;
    private LibrarySongView mLibrarySongView;

    /**
     * Null until updateInfo runs; the more, play and save handlers return early while it is null.
     */
    private YTMPlaylist mYTMPlaylist;
    /**
     * Track list from updateInfo; its size is written into the playlist's songCount and, for saved
     * playlists, into the stored song count.
     */
    private List<MusicItemInfo> mMusicItemInfoList;

    public YTMPlaylistHeaderView(Context context) {
        this(context, null);
    }

    public YTMPlaylistHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.ytm_playlist_header_view, this);
        bindView(this);

        // Hides the whole action row when the build's config has no music-library support.
        actionVG.setVisibility(Framework.getConfig().supportMusicLibrary() ? VISIBLE : GONE);
    }

    private void bindView(View view) {
        mLibrarySongView = findViewById(LibraryViewIds.librarySongView);
        mSnapshotIV = view.findViewById(ResourceIds.snapshotIV);
        nameTV = view.findViewById(ResourceIds.nameTV);
        titleTV = view.findViewById(ResourceIds.titleTV);
        subtitleTV = view.findViewById(ResourceIds.subtitleTV);
        saveIV = view.findViewById(ResourceIds.saveIV);
        downloadIV = view.findViewById(ResourceIds.downloadIV);
        actionVG = view.findViewById(ResourceIds.actionVG);

        mMoreIV = view.findViewById(ResourceIds.moreIV);
        mDownloadIV = view.findViewById(ResourceIds.downloadIV);
        mSaveIV = view.findViewById(ResourceIds.saveIV);
        mPlayIV = view.findViewById(ResourceIds.playIV);
        mBatchSelectIV = view.findViewById(ResourceIds.batchSelectIV);

        mMoreIV.setOnClickListener(v -> onMoreItemClicked());
        mDownloadIV.setOnClickListener(v -> onDownloadItemClicked());
        mSaveIV.setOnClickListener(v -> onSaveItemClicked());
        mPlayIV.setOnClickListener(v -> onPlayItemClicked());
        mBatchSelectIV.setOnClickListener(v -> onBatchSelectItemClicked());
    }

    // Copies the fetched name and artwork into the stored playlist and album records
    private void fixThirdPlaylistInfo() {
        // Runs off the UI thread on the playlist set when the task was started, so a later
        // updateInfo does not change what it writes.
        final YTMPlaylist playlist = this.mYTMPlaylist;
        TaskExecutor.execute(() -> {
            String playlistId = playlist.browseId;
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            // Updates the playlist row whose yt_playlist_id equals the browseId. Name and snapshot
            // are put only when non-empty, so an empty fetched value leaves the stored one
            // unchanged.
            ContentProviderOperation.Builder builder = SyncOperationBuilders.buildUpdate(PlayListTable.playListUri);
            ContentValues contentValues = new ContentValues();
            if (!TextUtils.isEmpty(playlist.name)) {
                contentValues.put("name", playlist.name);
            }
            if (!TextUtils.isEmpty(playlist.artwork)) {
                contentValues.put("snapshot", playlist.artwork);
            }
            builder.withValues(contentValues).withSelection("yt_playlist_id=?", new String[]{playlistId});
            operationList.add(builder.build());

            // The album row keyed by the same browseId is only updated when artwork exists. For
            // example, a playlist with a name but no artwork yields a batch of one operation.
            builder = SyncOperationBuilders.buildUpdate(AlbumTable.contentUri);
            if (!TextUtils.isEmpty(playlist.artwork)) {
                builder.withValue("album_url", playlist.artwork)
                        .withSelection("album_id=?", new String[]{playlistId});
                operationList.add(builder.build());
            }

            try {
                // The package name is used as the provider authority. Any failure is swallowed, so
                // the header shows nothing when the write fails.
                getContext().getContentResolver().applyBatch(getContext().getPackageName(), operationList);
            } catch (Exception ignored) {
            }
        });
    }

    private void loadLibraryData() {
        TaskExecutor.execute(() -> {
            // Reads mYTMPlaylist when the task runs, then posts the result so the song view is
            // updated on the UI thread.
            List<MusicItemInfo> dataList = MediaRecordDb.getAlbumItems(getContext(),
                    mYTMPlaylist.browseId,
                    mYTMPlaylist.name);
            ThreadUtils.post(() -> mLibrarySongView.updateData(dataList));
        }, true);
    }

    private void onBatchSelectItemClicked() {
        // A null or empty track list makes the tap a no-op.
        if (CollectionUtils.isEmpty(mMusicItemInfoList)) {
            return;
        }

        // The list goes through ObjectCache and the activity is started with no extras.
        ObjectCache.putCachedObject("batchSelectData", mMusicItemInfoList);
        Intent intent = new Intent(getContext(), BatchSelectSongActivity.class);
        getContext().startActivity(intent);
    }

    private void onDownloadItemClicked() {
        if (CollectionUtils.isEmpty(mMusicItemInfoList)) {
            return;
        }

        // Only tracks that are not local files are offered for download. For example, 10 tracks
        // with 3 local pass 7. If all are local, the screen still opens with an empty list.
        List<MusicItemInfo> selectedItems = new ArrayList<>();
        for (MusicItemInfo item : mMusicItemInfoList) {
            if (!item.isLocalFile()) {
                selectedItems.add(item);
            }
        }

        ObjectCache.putCachedObject("batchSelectData", selectedItems);
        Intent intent = new Intent(getContext(), BatchSelectSongActivity.class);
        // targetAction 1 is the only difference from the plain batch-select launch, which sends no
        // extra.
        intent.putExtra("targetAction", 1);
        getContext().startActivity(intent);
    }

    private void onMoreItemClicked() {
        if (mYTMPlaylist == null) {
            return;
        }

        // While the API params are unavailable, a promo dialog is shown instead of the options;
        // play does the same check.
        if (!YTMApiParams.get().isAvailable()) {
            PromoDialog dialog = new PromoDialog(getContext());
            dialog.show();
            return;
        }

        PlaylistOptionsDialog dialog = new PlaylistOptionsDialog(getContext(),
                mYTMPlaylist.convert2PlaylistInfo(),
                mMusicItemInfoList);
        // The dialog gets the raw playlist as well as the converted info and tracks.
        dialog.setThirdPlaylist(mYTMPlaylist);
        dialog.show();
    }

    private void onPlayItemClicked() {
        if (mYTMPlaylist == null) {
            return;
        }

        if (!YTMApiParams.get().isAvailable()) {
            PromoDialog dialog = new PromoDialog(getContext());
            dialog.show();
            return;
        }

        MusicPlayHelper.playListFromFirst(getContext(), mYTMPlaylist.name, mMusicItemInfoList);
        // The play source is recorded after playback starts from the first track of the stored
        // list.
        OfflineTrackSource.setPlaylistSource(getContext(), mYTMPlaylist.convert2PlaylistInfo());
    }

    private void onSaveItemClicked() {
        if (mYTMPlaylist == null) {
            return;
        }

        // The selected state stands for "saved". It is seeded in updateInfo from isPlaylistSaved,
        // so the tap removes or saves accordingly.
        if (saveIV.isSelected()) {
            YTMusicLibrary.removePlaylist(getContext(), mYTMPlaylist);
        } else {
            YTMusicLibrary.savePlaylist(getContext(), mYTMPlaylist);
        }
        // Flipped after the library call; the icon's state is the only saved flag this view keeps.
        saveIV.setSelected(!saveIV.isSelected());
    }

    public void updateInfo(YTMPlaylist playlist, List<MusicItemInfo> musicItemInfos) {
        mYTMPlaylist = playlist;
        mMusicItemInfoList = musicItemInfos;
        // Both arguments must be non-null, because songCount is overwritten with the list size.
        // For example, 25 tracks set songCount to 25.
        mYTMPlaylist.songCount = musicItemInfos.size();

        nameTV.setText(mYTMPlaylist.name);
        titleTV.setText(mYTMPlaylist.title);
        subtitleTV.setText(mYTMPlaylist.subtitle);
        // An empty subtitle hides the line instead of leaving a blank row.
        subtitleTV.setVisibility(TextUtils.isEmpty(mYTMPlaylist.subtitle) ? GONE : VISIBLE);

        saveIV.setSelected(YTMusicLibrary.isPlaylistSaved(getContext(), mYTMPlaylist));
        // Download is enabled only when the config allows downloads and the API params are
        // available.
        downloadIV.setEnabled(Framework.getConfig().isYTBDownloadSupport() && YTMApiParams.get().isAvailable());

        // Artwork is loaded only when present; otherwise the image view keeps whatever it already
        // shows.
        if (!TextUtils.isEmpty(playlist.artwork)) {
            Glide.with(Framework.getContext()).load(new AvatarModel(mYTMPlaylist.artwork))
                    .placeholder(DrawableIds.snapshot_placeholder)
                    .listener(mRequestListener)
                    .into(mSnapshotIV);
        }

        if (saveIV.isSelected()) {
            // The stored song count is refreshed only for playlists already saved in the library.
            MusicUtils.updatePlaylistSongCount(mYTMPlaylist.browseId, mMusicItemInfoList.size());
        }

        // Both background jobs start on every updateInfo call.
        fixThirdPlaylistInfo();
        loadLibraryData();
    }
}
