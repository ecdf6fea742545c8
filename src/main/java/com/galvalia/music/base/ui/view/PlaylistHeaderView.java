/*
 * Header shown above a user playlist's item list: it shows the playlist's name, cover and item
 * count, and turns its buttons into playback, sorting, batch selection, adding items, editing and
 * an options dialog. Call updateInfo before anything else, because it stores the PlayListInfo that
 * onLoadSongsCompleted and most click handlers read without a null check. onLoadSongsCompleted
 * then supplies the loaded items, writes the count and total duration text, and may use the first
 * item's poster as the cover. updateCover keeps mArtworkUrl, which getArtworkUrl returns. A sort
 * choice is saved to the database and also passed to an OnSortByChangeListener.
 */
package com.galvalia.music.base.ui.view;

import app.dialog2.PlaylistOptionsDialog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ToolbarBaseActivity;
import app.resources.ArrayIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.galvalia.music.base.ui.BatchSelectSongActivity;
import com.galvalia.music.base.ui.EditPlaylistInfoActivity;
import com.galvalia.music.base.ui.SelfPlaylistSongsActivity;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.torlabex.whatsapp.sticker.util.UrlSigner;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

import playback.OfflineTrackSource;

import toast.ToastUtils;

/**
 * 自己歌单顶部（显示歌单相关信息）
 */
public class PlaylistHeaderView extends AbsPlaylistHeaderView {

    /**
     * Items from the last onLoadSongsCompleted call, null until then; the batch, play and shuffle
     * handlers treat null the same as an empty list through CollectionUtils.isEmpty.
     */
    private List<MusicItemInfo> mMusicItemInfoList;

    private PlayListInfo mPlayListInfo;
    private ImageView mSnapshotIV;
    private TextView mNameTV;
    private TextView mCountTV;
    /**
     * sortIV and mSortIV hold the same view, as do addSongsIV and mAddSongsIV; the first of each
     * pair is used for enabling and the second for the click listener.
     */
    private ImageView sortIV;
    private ImageView addSongsIV;
    private View mSortIV;
    private View mBatchActionIV;
    private View mShuffleBtn;
    private View mPlayBtn;
    private View mMoreIV;
    private View mAddSongsIV;

    private OnSortByChangeListener mOnSortByChangeListener;
    /**
     * Set only by updateCover: for favorite and podcast playlists it is a path built through
     * UrlSigner, otherwise the poster URL passed in.
     */
    private String mArtworkUrl;

    public PlaylistHeaderView(Context context) {
        this(context, null);
    }

    public PlaylistHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.playlistHeader, this);
        bindView(this);
        // Fixes the cover image to a 2.5 to 1 aspect ratio once the layout is inflated and the
        // views are bound.
        DensityUtils.setAspectRatio(mSnapshotIV, 2.5f, 1.0f);
    }

    private void bindView(View view) {
        mSnapshotIV = view.findViewById(ViewIds.snapshotIV);
        mNameTV = view.findViewById(ViewIds.nameTV);
        mCountTV = view.findViewById(ViewIds.countTV);
        addSongsIV = view.findViewById(ViewIds.addSongsIV);
        sortIV = view.findViewById(ViewIds.sortIV);
        mSortIV = view.findViewById(ViewIds.sortIV);
        mShuffleBtn = view.findViewById(ViewIds.shuffleBtn);
        mPlayBtn = view.findViewById(ViewIds.playBtn);
        mMoreIV = view.findViewById(ViewIds.moreIV);
        mAddSongsIV = view.findViewById(ViewIds.addSongsIV);
        mBatchActionIV = view.findViewById(ViewIds.batchActionIV);

        mSortIV.setOnClickListener(v -> onSortBtnClicked());
        mShuffleBtn.setOnClickListener(v -> onShuffleBtnClicked());
        mPlayBtn.setOnClickListener(v -> onPlayBtnClicked());
        mMoreIV.setOnClickListener(v -> onSelectItemClicked());
        mAddSongsIV.setOnClickListener(v -> onAddSongsClicked());
        mBatchActionIV.setOnClickListener(v -> onBatchActionClicked());
        mSnapshotIV.setOnClickListener(v -> onEditPlaylistClicked());
    }

    /**
     * Sums the durations of all items, in milliseconds.
     */
    private long getPlayDurationInMillis(List<MusicItemInfo> list) {
        long result = 0;
        for (MusicItemInfo item : list) {
            result += item.getDurationOfMilliseconds();
        }
        // Totals under 300000 ms (five minutes) come back as 0, which onLoadSongsCompleted reads
        // as "show no duration". Three 90 s items give 270000, so 0 is returned; four give 360000,
        // which is kept.
        return result >= 300 * 1000 ? result : 0;
    }

    private void onAddSongsClicked() {
        Intent intent = new Intent();
        intent.setAction(getContext().getPackageName() + ".action.playlist.song.add");
        // Media type 1 swaps in the video action; the sort dialog and the count text make the same
        // check.
        if (mPlayListInfo.playlistMediaType == 1) {
            intent.setAction(getContext().getPackageName() + ".action.playlist.video.add");
        }
        intent.putExtra("playlistInfo", mPlayListInfo);
        // Limits the implicit action to this app's own package, so it only resolves to an activity
        // inside the app.
        intent.setPackage(Framework.getContext().getPackageName());
        ThreadUtils.startActivitySafely(getContext(), intent);
    }

    private void onBatchActionClicked() {
        if (CollectionUtils.isEmpty(mMusicItemInfoList)) {
            ToastUtils.makeText(Framework.getContext(), StringIds.noSongsTip).show();
            return;
        }
        // The list goes to the next screen through ObjectCache under "batchSelectData", not as an
        // Intent extra.
        ObjectCache.putCachedObject("batchSelectData", mMusicItemInfoList);
        Intent intent = new Intent(getContext(), BatchSelectSongActivity.class);
        getContext().startActivity(intent);
    }

    private void onEditPlaylistClicked() {
        // Cached under "data" before launching, even when no items have loaded and the list is
        // still null.
        ObjectCache.putCachedObject("data", mMusicItemInfoList);

        Intent intent = new Intent(getContext(), EditPlaylistInfoActivity.class);
        intent.putExtra("playlistInfo", mPlayListInfo);
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // A result is awaited only when the top activity is a SelfPlaylistSongsActivity; the
        // edited PlayListInfo is then handed to its updatePlaylist. From any other screen the
        // editor starts without a result callback.
        if (activity != null && activity instanceof SelfPlaylistSongsActivity) {
            ((ToolbarBaseActivity) activity).startForResult(intent, (requestCode, resultCode, data) -> {
                // A cancelled edit returns early, so the playlist shown stays unchanged.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                PlayListInfo newPlaylistInfo = (PlayListInfo) data.getSerializableExtra("playlistInfo");
                ((SelfPlaylistSongsActivity) activity).updatePlaylist(newPlaylistInfo);
            });
        } else {
            getContext().startActivity(intent);
        }
    }

    private void onPlayBtnClicked() {
        if (CollectionUtils.isEmpty(mMusicItemInfoList)) {
            return;
        }
        // Starts playback from the first item under the playlist's name, then registers this
        // playlist as the source with OfflineTrackSource; shuffle does the same after shuffling.
        MusicPlayHelper.playListFromFirst(getContext(), mPlayListInfo.name, mMusicItemInfoList);
        OfflineTrackSource.setPlaylistSource(getContext(), mPlayListInfo);
    }

    private void onSelectItemClicked() {
        PlaylistOptionsDialog dialog = new PlaylistOptionsDialog(getContext(), mPlayListInfo, mMusicItemInfoList);
        // Removing and clearing the playlist both finish whatever activity is on top, closing the
        // screen that showed it.
        dialog.setOnRemovedListener(() -> {
            Activity activity = ActivityTracker.getInstance().getTopActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        dialog.setOnClearedListener(() -> {
            Activity activity = ActivityTracker.getInstance().getTopActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        dialog.show();
    }

    private void onShuffleBtnClicked() {
        if (CollectionUtils.isEmpty(mMusicItemInfoList)) {
            return;
        }
        MusicPlayHelper.shufflePlayList(getContext(), mPlayListInfo.name, mMusicItemInfoList);
        OfflineTrackSource.setPlaylistSource(getContext(), mPlayListInfo);
    }

    private void onSortBtnClicked() {
        // The audio sort labels and values are the default; media type 1 replaces both with the
        // video arrays. The current orderType is passed to the dialog as its starting choice.
        String[] sortTexts = getResources().getStringArray(ArrayIds.sortNamesAudio);
        int[] sortValues = getResources().getIntArray(ArrayIds.sortValuesAudio);
        if (mPlayListInfo.playlistMediaType == 1) {
            sortTexts = getResources().getStringArray(ArrayIds.sortNamesVideo);
            sortValues = getResources().getIntArray(ArrayIds.sortValuesVideo);
        }
        sort.SortDialog sortDialog = new sort.SortDialog(getContext(), sortTexts, sortValues, mPlayListInfo.orderType);
        // pair.second is the chosen sort value. The listener is told first, then the value is
        // stored in memory and saved: favorites go through saveFavoriteOrderType, other playlists
        // update the order_type column of their own row by id.
        sortDialog.setOnItemSelectedListener(pair -> {
            if (mOnSortByChangeListener != null) {
                mOnSortByChangeListener.onSortByChanged(pair.second);
            }
            mPlayListInfo.orderType = pair.second;
            if (mPlayListInfo.isFavorite()) {
                MusicDbHelper.saveFavoriteOrderType(pair.second);
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("order_type", mPlayListInfo.orderType);
                MusicDbHelper.updatePlayListById(getContext(), mPlayListInfo.id, contentValues);
            }
        });
        sortDialog.show();
    }

    private void updateCover(final String sourceWebsiteUrl, String posterUrl) {
        // Favorite and podcast types show a bundled drawable and return early, so no network load
        // starts for them.
        if (mPlayListInfo.playListType == PlayListType.FAVORITE_MUSIC) {
            mSnapshotIV.setImageResource(DrawableIds.favoriteMusicIcon);
            mArtworkUrl = UrlSigner.prependPath(String.format("res/img/normal/%s.webp", "like"));
            return;
        } else if (mPlayListInfo.playListType == PlayListType.FAVORITE_VIDEO) {
            mSnapshotIV.setImageResource(DrawableIds.favoriteVideoIcon);
            mArtworkUrl = UrlSigner.prependPath(String.format("res/img/normal/%s.webp", "like"));
            return;
        } else if (mPlayListInfo.playListType == PlayListType.PODCAST) {
            mSnapshotIV.setImageResource(DrawableIds.podcastIcon);
            mArtworkUrl = UrlSigner.prependPath(String.format("res/img/normal/%s.webp", "podcast"));
            return;
        }
        // mArtworkUrl takes the poster URL even when no image is loaded below (empty URL or no
        // network); in that case the image view keeps what it already showed.
        mArtworkUrl = posterUrl;
        // Glide loads the image with a placeholder and mRequestListener, resized to one third of
        // the screen width.
        if (!TextUtils.isEmpty(posterUrl) && ThreadUtils.isNetworkAvailable(getContext())) {
            Object modelObj = ThumbnailLoader.createGlideUrl(sourceWebsiteUrl, posterUrl);
            // A poster starting with "/" is handed to Glide as a plain string, in place of the
            // model built by ThumbnailLoader from the site and poster URLs.
            if (posterUrl.startsWith("/")) {
                modelObj = posterUrl;
            }
            ((RequestBuilder) Glide.with(getContext()).load(modelObj)
                    .placeholder(DrawableIds.placeholderIcon)
                    .listener(mRequestListener)
                    .override(ThreadUtils.getScreenWidth(getContext()) / 3))
                    .into(mSnapshotIV);
        }
    }

    @Override
    public String getArtworkUrl() {
        return mArtworkUrl;
    }

    /**
     * Needs updateInfo to have run, since mPlayListInfo is read here, and a non-null list, since
     * size() is called before any empty check. The count text is set first, then replaced by the
     * count plus formatted duration when the total is at least five minutes.
     */
    public void onLoadSongsCompleted(List<MusicItemInfo> musicItemInfoList) {
        mMusicItemInfoList = musicItemInfoList;
        String songCount = getContext().getString(StringIds.songCountFormat, musicItemInfoList.size());
        if (mPlayListInfo.playlistMediaType == 1) {
            songCount = getContext().getString(StringIds.videoCountFormat, musicItemInfoList.size());
        }
        mCountTV.setText(songCount);

        long duration = getPlayDurationInMillis(musicItemInfoList);
        if (duration > 0) {
            songCount = getContext().getString(StringIds.countWithDurationFormat, songCount, MusicUtils.formatDuration(duration));
            mCountTV.setText(songCount);
        }
        // The first item's poster becomes the cover only when the playlist has no artwork of its
        // own and at least one item exists.
        if (TextUtils.isEmpty(mPlayListInfo.artworkUrl) && !CollectionUtils.isEmpty(musicItemInfoList)) {
            updateCover(musicItemInfoList.get(0).sourceWebsiteUrl, musicItemInfoList.get(0).getPosterUrl());
        }
    }

    public void setAddBtnEnabled(boolean enabled) {
        addSongsIV.setEnabled(enabled);
    }

    public void setOnSortByChangeListener(final OnSortByChangeListener listener) {
        mOnSortByChangeListener = listener;
    }

    /**
     * Adding items and sorting are disabled for the MOST_PLAYED and MOST_PLAYED_VIDEO types; the
     * cover then loads from the playlist's own artwork.
     */
    public void updateInfo(final PlayListInfo playList) {
        this.mPlayListInfo = playList;
        mNameTV.setText(playList.getName());
        setAddBtnEnabled(playList.playListType != PlayListType.MOST_PLAYED && playList.playListType != PlayListType.MOST_PLAYED_VIDEO);
        sortIV.setEnabled(playList.playListType != PlayListType.MOST_PLAYED && playList.playListType != PlayListType.MOST_PLAYED_VIDEO);
        updateCover(playList.sourceWebsiteUrl, playList.getArtworkUrl());
    }

    /**
     * Gets the new sort value before it is written to mPlayListInfo and the database.
     */
    public interface OnSortByChangeListener {
        void onSortByChanged(int sortBy);
    }

}
