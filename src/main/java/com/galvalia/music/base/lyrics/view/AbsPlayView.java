/*
 * Base view that keeps the player's current item and subscribes to player, queue and parse
 * callbacks while attached to a window. It seeds the item from the player when built and replaces
 * it on parse start or success. A broadcast receiver updates the same item in place for cover,
 * download and metadata changes, then calls hook methods. Those hooks are empty here, so
 * subclasses override the ones they need. Listeners and the receiver are added in
 * onAttachedToWindow and removed in onDetachedFromWindow; detaching also destroys the player when
 * nothing is playing.
 */
package com.galvalia.music.base.lyrics.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import player.ParseListener;
import player.PlaybackQueueListener;
import player.PlaybackStateListener;
import player.PlayerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Objects;

public class AbsPlayView extends RelativeLayout implements
        PlaybackStateListener, PlaybackQueueListener, ParseListener {

    /**
     * Shared with subclasses; broadcast handlers change fields on this object rather than swapping
     * the reference, except for the parse callbacks, which replace it.
     */
    protected MusicItemInfo mMusicItemInfo;
    /**
     * Non-null only between attach and detach; the detach path uses the null check so
     * unregistering happens once.
     */
    private CommonReceiver mCommonReceiver;

    public AbsPlayView(Context context) {
        this(context, null);
    }

    public AbsPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mMusicItemInfo = MediaPlayer.getInstance().getCurrentItem();
    }

    /**
     * A true "confirmChanged" extra forces a change. Otherwise the method compares video id,
     * track, artist, the three third-party ids, poster, isrc and media type, and any difference
     * counts as a change. albumName and releaseDate are not compared, so a change in only those is
     * reported only when the extra is set.
     */
    private boolean isMusicInfoChanged(MusicItemInfo oldMusicItemInfo, MusicItemInfo newMusicItemInfo, Intent intent) {
        boolean isMetadataUpdated = intent.getBooleanExtra("confirmChanged", false);
        if (isMetadataUpdated) {
            return true;
        }

        try {
            if (Objects.equals(oldMusicItemInfo.ytVideoId, newMusicItemInfo.ytVideoId) &&
                    Objects.equals(oldMusicItemInfo.track, newMusicItemInfo.track) &&
                    Objects.equals(oldMusicItemInfo.artist, newMusicItemInfo.artist) &&
                    Objects.equals(oldMusicItemInfo.thirdArtistId, newMusicItemInfo.thirdArtistId) &&
                    Objects.equals(oldMusicItemInfo.thirdAlbumId, newMusicItemInfo.thirdAlbumId) &&
                    Objects.equals(oldMusicItemInfo.thirdTrackId, newMusicItemInfo.thirdTrackId) &&
                    Objects.equals(oldMusicItemInfo.poster, newMusicItemInfo.poster) &&
                    Objects.equals(oldMusicItemInfo.isrc, newMusicItemInfo.isrc) &&
                    Integer.valueOf(oldMusicItemInfo.mediaType).equals(newMusicItemInfo.mediaType)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Taking the item as soon as parsing starts lets later broadcasts be matched against the item
     * being parsed.
     */
    @Override
    public void onParseStart(MusicItemInfo itemInfo) {
        mMusicItemInfo = itemInfo;
    }

    @Override
    public void onParseSuccess(MusicItemInfo itemInfo) {
        mMusicItemInfo = itemInfo;
    }

    /**
     * No state change on failure, so mMusicItemInfo keeps the item set by onParseStart.
     */
    @Override
    public void onParseFail(MusicItemInfo itemInfo, int errorCode) {

    }

    /**
     * Hook called after the poster of the current item changes or a matching counterpart broadcast
     * arrives.
     */
    public void onCoverChanged(MusicItemInfo musicItemInfo) {

    }

    /**
     * Hook called after fields reloaded from the database were copied into mMusicItemInfo.
     */
    public void onMusicInfoChanged(MusicItemInfo musicItemInfo) {

    }

    @Override
    public void onPlayProgress(BaseSourceInfo item, int percent, int position, int duration) {

    }

    @Override
    public void onClose() {

    }

    /**
     * Hook called after a finished download for the current item's source site has set
     * localFilePath.
     */
    public void onDownloaded(String sourceWebsite, String newFilePath) {

    }

    public void onPlayRepeatModeChanged() {

    }

    public void onQueueChanged() {

    }

    public void onVideoStatusConfirmed() {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onErrorEvent(int errorCode) {

    }

    @Override
    public void onLoadingStatusChanged(boolean loading) {

    }

    @Override
    public void onPause(MusicItemInfo musicItemInfo) {

    }

    @Override
    public void onPlay(MusicItemInfo musicItemInfo) {

    }

    @Override
    public void onPlayCompleted(MusicItemInfo musicItemInfo, boolean hasNext) {

    }

    @Override
    public void onPlayNext(MusicItemInfo musicItemInfo, boolean fromUser) {

    }

    @Override
    public void onPlayPrevious(MusicItemInfo musicItemInfo, boolean fromUser) {

    }

    @Override
    public void onStop(MusicItemInfo musicItemInfo) {

    }

    /**
     * Registers with the player first, then listens for seven broadcast actions on two channels.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MediaPlayer.getInstance().addPlayerListener(this);
        MediaPlayer.getInstance().addNavigationListener(this);
        MediaPlayer.getInstance().addParseListener(this);

        mCommonReceiver = new CommonReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torlabex.action.music.info.changed");
        filter.addAction("com.torlabex.action.artist.photos.changed");
        filter.addAction("com.torlabex.action.music.PlayMode.changed");
        filter.addAction("com.torlabex.action.music.queue.changed");
        filter.addAction("com.torlabex.action.download.completed");
        filter.addAction("com.torlabex.action.song.cover.changed");
        filter.addAction("com.galvalia.action.yt.counterpart.changed");
        // Registered both with the context (not exported, so only this app's broadcasts arrive)
        // and with LocalBroadcastManager under the same filter, so either way of sending reaches
        // the receiver.
        getContext().registerReceiver(mCommonReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCommonReceiver, filter);
    }

    /**
     * Undoes every registration made in onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MediaPlayer.getInstance().removeNavigationListener(this);
        MediaPlayer.getInstance().removeParseListener(this);
        MediaPlayer.getInstance().removePlayerListener(this);

        if (mCommonReceiver != null) {
            getContext().unregisterReceiver(mCommonReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCommonReceiver);
            mCommonReceiver = null;
        }

        // Detaching while playback is stopped also destroys the player instance held by
        // PlayerManager.
        if (!MediaPlayer.getInstance().isPlaying()) {
            PlayerManager.getInstance().getPlayer().destroy();
        }
    }

    /**
     * Dispatches on the intent action; each branch checks that the broadcast concerns the current
     * item before changing it or calling a hook.
     */
    private class CommonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every exception in handling is swallowed, so a failing branch never escapes
            // onReceive.
            try {
                // The new poster URL is written straight into the current item before the hook
                // runs, so the hook sees the updated poster.
                if ("com.torlabex.action.song.cover.changed".equals(intent.getAction())) {
                    String newPosterUrl = intent.getStringExtra("newPosterUrl");
                    if (mMusicItemInfo != null && !TextUtils.isEmpty(newPosterUrl)) {
                        mMusicItemInfo.poster = newPosterUrl;
                        onCoverChanged(mMusicItemInfo);
                    }
                } else if ("com.galvalia.action.yt.counterpart.changed".equals(intent.getAction())) {
                    // Matches through MusicItemInfo.equals and changes no fields; it only triggers
                    // the cover hook.
                    MusicItemInfo source = (MusicItemInfo) intent.getSerializableExtra("source");
                    if (source != null && source.equals(mMusicItemInfo)) {
                        onCoverChanged(mMusicItemInfo);
                    }
                } else if ("com.torlabex.action.music.PlayMode.changed".equals(intent.getAction())) {
                    onPlayRepeatModeChanged();
                } else if ("com.torlabex.action.download.completed".equals(intent.getAction())) {
                    // Both extras must be non-empty, and sourceWebsite must equal the current
                    // item's sourceWebsiteUrl, before the local path is stored.
                    String sourceWebsite = intent.getStringExtra("sourceWebsite");
                    String newFilePath = intent.getStringExtra("newFilePath");
                    if (!TextUtils.isEmpty(sourceWebsite) && !TextUtils.isEmpty(newFilePath)) {
                        if (sourceWebsite.equals(mMusicItemInfo.sourceWebsiteUrl)) {
                            mMusicItemInfo.localFilePath = newFilePath;
                            onDownloaded(sourceWebsite, newFilePath);
                        }
                    }
                } else if ("com.torlabex.action.music.info.changed".equals(intent.getAction())) {
                    // Matches by id, then reloads the stored record from MusicDbHelper and copies
                    // it over only if isMusicInfoChanged reports a difference.
                    MusicItemInfo musicItem = (MusicItemInfo) intent.getSerializableExtra("source");
                    if (mMusicItemInfo != null && mMusicItemInfo.id == musicItem.id) {
                        MusicItemInfo newItem = MusicDbHelper.findExistingItem(getContext(), mMusicItemInfo);
                        if (newItem != null && isMusicInfoChanged(mMusicItemInfo, newItem, intent)) {
                            // 音乐信息更新
                            mMusicItemInfo.track = newItem.track;
                            mMusicItemInfo.artist = newItem.artist;
                            mMusicItemInfo.albumName = newItem.albumName;
                            mMusicItemInfo.thirdTrackId = newItem.thirdTrackId;
                            mMusicItemInfo.thirdArtistId = newItem.thirdArtistId;
                            mMusicItemInfo.thirdAlbumId = newItem.thirdAlbumId;
                            mMusicItemInfo.poster = newItem.poster;
                            mMusicItemInfo.ytVideoId = newItem.ytVideoId;
                            mMusicItemInfo.releaseDate = newItem.releaseDate;
                            mMusicItemInfo.mediaType = newItem.mediaType;
                            mMusicItemInfo.isMetadataUpdated = newItem.isMetadataUpdated;
                            mMusicItemInfo.isrc = newItem.isrc;
                            onMusicInfoChanged(mMusicItemInfo);
                        }
                    }
                } else if ("com.torlabex.action.music.queue.changed".equals(intent.getAction())) {
                    onQueueChanged();
                }
            } catch (Exception ignore) {
            }
        }
    }
}
