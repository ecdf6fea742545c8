/*
 * Plays media on a Cast receiver by forwarding the player delegate interface to the remote media
 * client that CastManager supplies. startPlaying turns a MusicItemInfo into a MediaInfo with a
 * stream URL, MIME type, subtitle tracks and, for music only, title, artist, album and poster
 * metadata. It loads that MediaInfo with autoplay, then registers a listener that turns on the
 * item's subtitles once the receiver reports it is playing. Track getters read the receiver's
 * current MediaStatus and map Cast tracks to the player's AudioTrack and SubtitleTrack objects,
 * and the select methods send one track id back. Methods that talk to the receiver fetch the
 * client on each call and do nothing, or return null, 0 or false, when there is none.
 */
package app.cast;

import app.cast2.CastManager;
import app.cast2.CastSubtitleUtils;
import casting.CastUrlHelper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.util.CollectionUtils;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.player.AudioTrack;
import com.kk.taurus.playerbase.player.SubtitleTrack;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.player.IPlayerDelegate;
import com.torlabex.download.engine.player.cover.GestureCover;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.download.engine.util.MediaSourceHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.filetype.FileTypeUtils;

import videoplayer.VideoPlayer;

import cover.CoverManager;

import player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

public class CastPlayerDelegate implements IPlayerDelegate {

    /**
     * Listener registered by the latest startPlaying call, kept here so the next call can
     * unregister it before adding its own.
     */
    private MediaClientListenerAdapter mLoadListener;

    /**
     * Only music items get metadata; for anything else the metadata stays null. The MIME type
     * comes from the local path for local files and from the resolved stream URL otherwise, and
     * the subtitle tracks built here are what getSubtitleTracks later reads back from the
     * receiver.
     */
    private MediaInfo buildMediaInfo(MusicItemInfo itemInfo) {
        MediaMetadata mediaMetadata = null;
        if (itemInfo.isMusic()) {
            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, itemInfo.getTrack());
            mediaMetadata.putString(MediaMetadata.KEY_ARTIST, itemInfo.getArtist());
            mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, itemInfo.albumName);
            String imageUrl = resolvePosterUrl(itemInfo);
            if (!TextUtils.isEmpty(imageUrl)) {
                mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
            }
        }
        // Resolved before the MIME type because remote items take their MIME type from this URL.
        String streamUrl = resolveStreamUrl(itemInfo);
        String mimeType;
        if (itemInfo.isLocalFile()) {
            mimeType = FileTypeUtils.getMimeType(itemInfo.getLocalFilePath());
        } else {
            mimeType = FileTypeUtils.getMimeType(streamUrl);
            SLogger.d("get mime type from url, value: " + mimeType);
        }

        return new MediaInfo.Builder(streamUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimeType)
                .setMetadata(mediaMetadata)
                .setMediaTracks(CastSubtitleUtils.buildSubtitleTracks(itemInfo))
                .build();
    }

    /**
     * Local files are reached through a URL that CastUrlHelper builds from the file path. Remote
     * items use the data source chosen at the default auto-play resolution, and fall back to the
     * source website URL when there is no data source or it has no data.
     */
    private String resolveStreamUrl(MusicItemInfo itemInfo) {
        if (itemInfo.isLocalFile()) {
            return CastUrlHelper.buildLocalUrl(itemInfo.getLocalFilePath());
        }
        DataSource dataSource = MediaSourceHelper.createDataSource(itemInfo, Resolution.parseResolution(AutoPlaySettings.getDefaultResolution()));
        if (dataSource == null || dataSource.getData() == null) {
            return itemInfo.sourceWebsiteUrl;
        }
        return dataSource.getData().uri.toString();
    }

    /**
     * Returns a usable image URL or null, and null means no image is added to the metadata. A
     * value starting with "http" (which also covers "https") passes through unchanged, while a
     * relative value such as "img/a.jpg" yields null.
     */
    private String resolvePosterUrl(MusicItemInfo itemInfo) {
        String posterUrl = itemInfo.getPosterUrl();
        if (TextUtils.isEmpty(posterUrl)) {
            return null;
        }
        if (posterUrl.startsWith("http")) {
            return posterUrl;
        }
        // Only an absolute path that exists on disk qualifies, and the URL is then built from the
        // poster path.
        if (posterUrl.startsWith("/") && FileTypeUtils.isFileExists(Framework.getContext(), posterUrl)) {
            return CastUrlHelper.buildPosterUrl(posterUrl);
        }
        return null;
    }

    /**
     * Cover group of the shared PlayerManager, which setupPlayer reconfigures.
     */
    private CoverManager getPlayerController() {
        return PlayerManager.getInstance().getCoverGroup();
    }

    /**
     * Local player view of the shared PlayerManager, which setupPlayer attaches to the given
     * container.
     */
    private VideoPlayer getPlayerView() {
        return PlayerManager.getInstance().getPlayer();
    }

    @Override
    public AspectRatio getAspectRatio() {
        return null;
    }

    /**
     * Seeks to the start and then calls play, so the item restarts even if it was paused.
     */
    @Override
    public void rewind() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            return;
        }

        mediaClient.seek(0);
        mediaClient.play();
    }

    @Override
    public void seekTo(int pos) {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            return;
        }
        mediaClient.seek(pos);
    }

    @Override
    public void startPlaying(MusicItemInfo itemInfo, int seekTo) {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            return;
        }

        MediaInfo mediaInfo = buildMediaInfo(itemInfo);
        mediaClient.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(Boolean.TRUE)
                .setCurrentTime(seekTo)
                .build());

        // Once the receiver starts playing, apply the item's tracks and stop listening
        if (mLoadListener != null) {
            // Drops the listener from a previous call so an earlier item's listener cannot apply
            // its subtitles to this load.
            mediaClient.removeListener(mLoadListener);
        }
        mLoadListener = new MediaClientListenerAdapter() {
            @Override
            public void onStatusUpdated() {
                MediaStatus mediaStatus = mediaClient.getMediaStatus();
                if (mediaStatus == null) {
                    return;
                }
                // Buffering, paused and idle updates are ignored, and the listener stays
                // registered until a playing state arrives.
                if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                    // Unregisters itself before activating subtitles, so activation happens once
                    // per load.
                    mediaClient.removeListener(this);
                    CastSubtitleUtils.activateSubtitles(mediaClient, itemInfo);
                }
            }
        };
        mediaClient.addListener(mLoadListener);
    }

    @Override
    public void enterPictureInPicture() {
    }

    @Override
    public void switchResolution(Resolution resolution) {

    }

    @Override
    public void refresh() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null) {
            mediaClient.setStreamMute(false);
        }
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public AudioTrack getAudioTrack() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            return null;
        }

        List<AudioTrack> audioTrackList = getAudioTracks();
        if (CollectionUtils.isEmpty(audioTrackList)) {
            return null;
        }

        MediaStatus mediaStatus = mediaClient.getMediaStatus();
        if (mediaStatus == null) {
            return null;
        }
        long[] activeTrackIds = mediaStatus.getActiveTrackIds();
        if (activeTrackIds == null || activeTrackIds.length == 0) {
            return null;
        }

        for (long id : activeTrackIds) {
            for (AudioTrack audioTrack: audioTrackList) {
                if (audioTrack.trackId.equals(String.valueOf(id))) {
                    return audioTrack;
                }
            }
        }

        return null;
    }

    @Override
    public List getAudioTracks() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            return null;
        }

        MediaStatus mediaStatus = mediaClient.getMediaStatus();
        if (mediaStatus == null || mediaStatus.getMediaInfo() == null) {
            return null;
        }

        List<MediaTrack> mediaTracks = mediaStatus.getMediaInfo().getMediaTracks();
        if (CollectionUtils.isEmpty(mediaTracks)) {
            return null;
        }
        List<AudioTrack> audioTrackList = new ArrayList<>();
        for (MediaTrack track: mediaTracks) {
            if (track.getType() != MediaTrack.TYPE_AUDIO) {
                continue;
            }

            AudioTrack audioTrack = new AudioTrack();
            audioTrack.trackId = String.valueOf(track.getId());
            audioTrack.description = track.getName();
            audioTrack.language = track.getLanguage();
            audioTrack.trackType = track.getContentType();
            audioTrackList.add(audioTrack);
        }

        return audioTrackList;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null) {
            return (int) mediaClient.getApproximateStreamPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null) {
            MediaStatus mediaStatus = mediaClient.getMediaStatus();
            if (mediaStatus != null && mediaStatus.getMediaInfo() != null) {
                return (int) mediaStatus.getMediaInfo().getStreamDuration();
            }
        }
        return 0;
    }

    @Override
    public SubtitleTrack getSubtitleTrack() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            return null;
        }

        List<SubtitleTrack> subtitleTracks = getSubtitleTracks();
        if (CollectionUtils.isEmpty(subtitleTracks)) {
            return null;
        }

        MediaStatus mediaStatus = mediaClient.getMediaStatus();
        if (mediaStatus == null) {
            return null;
        }
        long[] activeTrackIds = mediaStatus.getActiveTrackIds();
        if (activeTrackIds == null || activeTrackIds.length == 0) {
            return null;
        }

        for (long id : activeTrackIds) {
            for (SubtitleTrack subtitleTrack : subtitleTracks) {
                if (subtitleTrack.trackId.equals(String.valueOf(id))) {
                    return subtitleTrack;
                }
            }
        }

        return null;
    }

    @Override
    public List getSubtitleTracks() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            return null;
        }

        MediaStatus mediaStatus = mediaClient.getMediaStatus();
        if (mediaStatus == null || mediaStatus.getMediaInfo() == null) {
            return null;
        }

        List<MediaTrack> mediaTracks = mediaStatus.getMediaInfo().getMediaTracks();
        if (CollectionUtils.isEmpty(mediaTracks)) {
            return null;
        }
        List<SubtitleTrack> subtitleTrackList = new ArrayList<>();
        for (MediaTrack track: mediaTracks) {
            if (track.getType() != MediaTrack.TYPE_TEXT) {
                continue;
            }

            // A text track with a non-empty content id is left out of the list.
            if (!TextUtils.isEmpty(track.getContentId())) {
                continue;
            }

            SubtitleTrack subtitleTrack = new SubtitleTrack();
            subtitleTrack.trackId = String.valueOf(track.getId());
            subtitleTrack.name = track.getName();
            subtitleTrackList.add(subtitleTrack);
        }
        return subtitleTrackList;
    }

    @Override
    public void setFloatingEnabled(boolean enabled) {
    }

    @Override
    public Resolution getResolution() {
        return null;
    }

    @Override
    public boolean isPlaying() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null) {
            return mediaClient.isPlaying();
        }
        return false;
    }

    @Override
    public void clearBufferPercentage(boolean useSystemPlayer) {
        if (useSystemPlayer) {
            setSpeed(1.f);
        }
    }

    @Override
    public void setupPlayer(PlayMode mode, ViewGroup container) {
        Context themedContext = ActivityUtils.getThemedContext(Framework.getContext());
        if (mode == PlayMode.NORMAL) {
            PlayerManager.getInstance().removeCovers(getPlayerController());
            getPlayerController().getGroupValue().putBoolean("controller_top_enable", false);
            getPlayerController().getGroupValue().putBoolean("video_mini", false);
            getPlayerController().addCover("gesture_cover", new GestureCover(themedContext));
        }

        getPlayerView().attachContainer(container);
    }

    @Override
    public void mute() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null) {
            mediaClient.setStreamMute(true);
        }
    }

    @Override
    public void pause() {
        // Pauses only when the receiver reports it is playing; resume() is the mirror image and
        // plays only when it is not.
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null && mediaClient.isPlaying()) {
            mediaClient.pause();
        }
    }

    /**
     * Null means there is no receiver to talk to, and every caller in this class checks for it.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return CastManager.getInstance().getRemoteClient();
    }

    @Override
    public void release() {
    }

    @Override
    public void resume() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null && !mediaClient.isPlaying()) {
            mediaClient.play();
        }
    }

    @Override
    public void selectAudioTrack(AudioTrack audioTrack) {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null) {
            mediaClient.setActiveMediaTracks(new long[]{Long.parseLong(audioTrack.trackId)});
        }
    }

    @Override
    public void selectSubtitleTrack(SubtitleTrack subtitleTrack) {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null) {
            mediaClient.setActiveMediaTracks(new long[]{Long.parseLong(subtitleTrack.trackId)});
        }
    }

    @Override
    public void setAspectRatio(AspectRatio ratio, float ratioArg) {
    }

    @Override
    public void setSpeed(float speed) {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null) {
            mediaClient.setPlaybackRate(speed);
        }
    }

    @Override
    public void stop() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null) {
            mediaClient.stop();
        }
    }

}
