/*
 * Implements IPlayerDelegate on top of PlayerManager's VideoPlayer. It turns the current
 * MusicItemInfo into a DataSource and forwards transport calls straight to the player. Source
 * choice follows a fixed order: the YouTube player gets only a video id, items with a
 * videoSourceId get a URI from a service, items with a confirmed file play from disk, and the rest
 * go through MediaSourceHelper at a resolution capped by the source's maximum. The only state is
 * the chosen resolution and a per-URL buffer map, which is filled while building sources and read
 * by getBufferPercentage. setupPlayer swaps cover sets by play mode before attaching the
 * container.
 */
package com.torlabex.download.engine.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.player.AudioTrack;
import com.kk.taurus.playerbase.player.SubtitleTrack;
import com.kk.taurus.playerbase.player.YoutubeMediaPlayer;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.cover.GestureCover;
import com.torlabex.download.engine.player.cover.LoadingStatusCover;
import com.torlabex.download.engine.player.cover.NetworkErrorCover;
import com.torlabex.download.engine.player.cover.PlayerControlCover;
import com.torlabex.download.engine.player.window.PicInPicManager;
import com.torlabex.download.engine.player.window.PlayerWindowManager;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.download.engine.util.MediaSourceHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.logger.SLogger;

import permission.OverlayPermission;

import pip.PipActivity;

import videoplayer.VideoPlayer;

import cover.CoverManager;

import player.PlayerManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DefaultPlayerDelegate implements IPlayerDelegate {

    /**
     * Last resolution stored by startPlaying, switchResolution or buildResolutionSource. It is
     * AUTO for the YouTube player and null until one of them sets it.
     */
    private Resolution resolution;
    /**
     * Keyed by sourceWebsiteUrl. This class writes 100 for sources already on disk and 0 for
     * remote ones.
     */
    private Map bufferPercentages = new HashMap<String, Integer>();

    /**
     * Returns null when there is no current item, no source info, a zero media size, no formats,
     * or no source from MediaSourceHelper. It reads the current item rather than an argument, so
     * it must run while the intended item is current.
     */
    private DataSource buildResolutionSource(Resolution resolution) {
        MusicItemInfo musicItem = currentMusicInfo();
        if (musicItem == null) {
            return null;
        }

        SourceInfo sourceInfo = musicItem.getSourceInfo();
        if (sourceInfo == null || sourceInfo.getMediaSize() == 0 || sourceInfo.getAllMediaFormat().size() == 0) {
            return null;
        }

        // Audio formats are kept as requested. For video, if the source's maximum has a smaller
        // getIntValue than the request, the maximum is used instead.
        if (resolution.isAudioFormat()) {
            this.resolution = resolution;
        } else {
            Resolution maxResolution = sourceInfo.getMaxResolution();
            if (maxResolution.getIntValue() < resolution.getIntValue()) {
                this.resolution = maxResolution;
            } else {
                this.resolution = resolution;
            }
        }

        DataSource dataSource = MediaSourceHelper.createDataSource(musicItem, this.resolution);
        if (dataSource == null) {
            return null;
        }

        // Local files return before the buffer map is touched.
        if (musicItem.isLocalFile()) {
            return dataSource;
        }

        // A source already on disk for this resolution counts as fully buffered.
        if (DownloadUtils.isLocalSource(sourceInfo, this.resolution)) {
            bufferPercentages.put(currentMusicInfo().sourceWebsiteUrl, 100);
        } else {
            bufferPercentages.put(currentMusicInfo().sourceWebsiteUrl, 0);
            TextUtils.isEmpty(dataSource.getMainUrl());
        }

        return dataSource;
    }

    private DataSource buildVideoSource(MusicItemInfo musicItem) {
        DataSource dataSource = new DataSource();
        DataSource.Track data = new DataSource.Track();
        // The URI comes from the service, keyed by videoSourceId and src; src is also kept as the
        // path.
        data.uri = Framework.getTmdbService().getPlayUri(musicItem.videoSourceId, musicItem.src);
        data.path = musicItem.src;
        dataSource.setData(data);
        dataSource.setTitle(musicItem.getTrack());
        return dataSource;
    }

    /**
     * Returns null for an empty path. Items from another app play through the URI held in
     * sourceWebsiteUrl instead of a file URI, while path still holds the file path.
     */
    private DataSource buildLocalSource(MusicItemInfo musicItem) {
        String filePath = musicItem.getLocalFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        DataSource localDataSource = new DataSource();
        DataSource.Track localData = new DataSource.Track();
        if (!musicItem.fromOuterApp) {
            localData.path = filePath;
            localData.uri = Uri.fromFile(new File(filePath));
        } else {
            localData.path = filePath;
            localData.uri = Uri.parse(musicItem.sourceWebsiteUrl);
            SLogger.d("play from out, uri: " + localData.uri);
        }
        localDataSource.setData(localData);
        localDataSource.setTitle(filePath);
        return localDataSource;
    }

    /**
     * Any throwable, such as an activity refusing PIP, pauses playback and returns false so the
     * caller can fall back.
     */
    private boolean enterPipMode(Activity topActivity) {
        try {
            topActivity.enterPictureInPictureMode(PIPHelper.createPipParams());
            return true;
        } catch (Throwable e) {
            MediaPlayer.getInstance().pause();
            SLogger.eu("enter picture in picture error", e);
            return false;
        }
    }

    private boolean enterPipForTopActivity() {
        Activity topActivity = ActivityTracker.getInstance().getTopActivity();
        SLogger.d("enter pictureInPicture mode, topActivity: " + topActivity);
        // Only a PipActivity on top is asked to enter PIP; anything else, including no activity,
        // returns false.
        if (topActivity != null && topActivity instanceof PipActivity) {
            return enterPipMode(topActivity);
        }
        return false;
    }

    private MusicItemInfo currentMusicInfo() {
        return MediaPlayer.getInstance().getCurrentItem();
    }

    private CoverManager getCoverManager() {
        return PlayerManager.getInstance().getCoverGroup();
    }

    public VideoPlayer getPlayer() {
        return PlayerManager.getInstance().getPlayer();
    }

    private static Resolution pickResolution() {
        Resolution resolution;
        // Music mode uses MediaSourceHelper's music resolution. Otherwise the stored default
        // setting from AutoPlaySettings is parsed.
        if (MediaPlayer.getInstance().getPlayTypeMode() == MediaPlayer.PlayTypeMode.MUSIC) {
            resolution = MediaSourceHelper.getMusicResolution();
        } else {
            resolution = Resolution.parseResolution(AutoPlaySettings.getDefaultResolution());
        }
        return resolution;
    }

    private boolean isYoutubePlayer() {
        return MediaPlayer.getInstance().isYoutubePlayer();
    }

    private DataSource buildDataSource(MusicItemInfo musicItem, Resolution resolution) {
        if (musicItem == null) {
            return null;
        }

        // A positive videoSourceId skips both the buffer map and the resolution logic.
        if (musicItem.videoSourceId > 0) {
            return buildVideoSource(musicItem);
        } else {
            DataSource dataSource;
            if (!TextUtils.isEmpty(musicItem.confirmedFilePath)) {
                dataSource = buildLocalSource(musicItem);
                // musicItem should be the current item: the entry is keyed by the current item's
                // URL, and it is dereferenced without a null check.
                bufferPercentages.put(currentMusicInfo().sourceWebsiteUrl, 100);
                SLogger.d("[EXO] pickup local file to play, path: " + musicItem.confirmedFilePath);
            } else {
                // The resolution argument is used only in this branch, and buildResolutionSource
                // may replace it with the source's maximum.
                dataSource = buildResolutionSource(resolution);
                SLogger.d("[EXO] pickup resolution to play, resolution: " + resolution.getName());
            }
            return dataSource;
        }
    }

    private String getYoutubeVideoId(MusicItemInfo musicItem) {
        String videoId = musicItem.getYTVideoId();
        // Non-music items use their own id. For music, the media service may return a better id
        // for the current video mode, and the item's id is used when it returns an empty one.
        if (!musicItem.isMusic()) {
            return videoId;
        }

        String bestVideoId = Framework.getMediaService().getYTVideoIdFromSource(musicItem, MediaPlayer.getInstance().isVideoMode(), false);
        if (!TextUtils.isEmpty(bestVideoId)) {
            return bestVideoId;
        }
        return videoId;
    }

    private boolean supportsPip(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    private Context getPlayContext() {
        Context context = Framework.getContext();
        Activity topActivity = ActivityTracker.getInstance().getTopActivity();
        // Prefers the top activity so covers are built with an activity context. Falls back to the
        // framework context when no activity is tracked.
        return topActivity != null ? topActivity : context;
    }

    @Override
    public AspectRatio getAspectRatio() {
        return getPlayer().getAspectRatio();
    }

    @Override
    public void rewind() {
        getPlayer().replay(0);
    }

    @Override
    public void seekTo(int pos) {
        getPlayer().seekTo(pos);
    }

    @Override
    public void startPlaying(MusicItemInfo musicItem, int playPosition) {
        // A null source, for example with no current item or no usable format, leaves the player
        // untouched. In the non-YouTube branch, the local resolution shadows the field, so only
        // buildResolutionSource updates the field.
        DataSource dataSource;
        if (isYoutubePlayer()) {
            String videoId = getYoutubeVideoId(musicItem);
            dataSource = new DataSource();
            dataSource.setSid(videoId);
            resolution = Resolution.AUTO;
            SLogger.d("[YoutubeMediaPlayer] pickup best yt videoId to play, id: " + videoId);
        } else {
            Resolution resolution = pickResolution();
            dataSource = buildDataSource(musicItem, resolution);
        }

        if (dataSource != null) {
            PlayerManager.getInstance().play(dataSource, playPosition);
        }
    }

    @Override
    public void enterPictureInPicture() {
        // The in-app window is dismissed first, so the system PIP or the floating window takes its
        // place.
        PlayerWindowManager.getInstance().dismiss();
        // Without the system PIP feature, the floating window is shown only when overlay
        // permission is granted; otherwise nothing is shown.
        if (!supportsPip(Framework.getContext())) {
            if (OverlayPermission.isGranted(Framework.getContext())) {
                PicInPicManager.getInstance().show();
            }
            return;
        }

        // Fall back to the floating window when system PIP cannot be entered
        if (!enterPipForTopActivity()) {
            if (OverlayPermission.isGranted(Framework.getContext())) {
                PicInPicManager.getInstance().show();
            }
        }
    }

    @Override
    public void switchResolution(Resolution resolution) {
        // Stored before building. buildResolutionSource overwrites it with a capped value, and an
        // early null return there keeps the requested one.
        this.resolution = resolution;
        if (isYoutubePlayer()) {
            // The YouTube player switches by quality name mapped through QualityMapper. Other
            // players rebuild the source and restart at the current position.
            YoutubeMediaPlayer.get().switchResolution(QualityMapper.toQualityLevel(resolution).getName());
        } else {
            MusicItemInfo musicItem = MediaPlayer.getInstance().getCurrentItem();
            DataSource dataSource = buildDataSource(musicItem, resolution);
            if (dataSource != null) {
                PlayerManager.getInstance().play(dataSource, getCurrentPosition());
            }
        }
    }

    @Override
    public void refresh() {
        PlayerManager.getInstance().getPlayer().refresh();
    }

    @Override
    public int getAudioSessionId() {
        return getPlayer().getAudioSessionId();
    }

    @Override
    public AudioTrack getAudioTrack() {
        return getPlayer().getAudioTrack();
    }

    @Override
    public List getAudioTracks() {
        return getPlayer().getAudioTracks();
    }

    @Override
    public int getBufferPercentage() {
        BaseSourceInfo itemInfo = currentMusicInfo();
        // Returns 0 when there is no current item or its URL has no entry.
        if (itemInfo != null && bufferPercentages.get(itemInfo.sourceWebsiteUrl) != null) {
            return (int) bufferPercentages.get(itemInfo.sourceWebsiteUrl);
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return getPlayer().getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return getPlayer().getDuration();
    }

    @Override
    public SubtitleTrack getSubtitleTrack() {
        return getPlayer().getSubtitleTrack();
    }

    @Override
    public List getSubtitleTracks() {
        return getPlayer().getSubtitleTracks();
    }

    @Override
    public void setFloatingEnabled(boolean floating) {
        // Calls made while not playing are ignored.
        if (!MediaPlayer.getInstance().isPlaying()) {
            return;
        }

        PlayerWindowManager.getInstance().setFloating(floating);
    }

    @Override
    public Resolution getResolution() {
        return resolution;
    }

    @Override
    public boolean isPlaying() {
        // Any throwable from the player is swallowed and reported as not playing.
        try {
            return getPlayer() != null && getPlayer().isPlaying();
        } catch (Throwable ignore) {
            // ignore
        }
        return false;
    }

    @Override
    public void clearBufferPercentage(boolean all) {
        // true empties the map for every URL.
        if (all) {
            bufferPercentages.clear();
            return;
        }
        // Otherwise only the current item's entry is removed. This is a no-op when there is no current item.
        BaseSourceInfo itemInfo = currentMusicInfo();
        if (itemInfo == null) {
            return;
        }
        bufferPercentages.remove(itemInfo.sourceWebsiteUrl);
    }

    @Override
    public void setupPlayer(PlayMode mode, ViewGroup container) {
        // Existing windows are released before covers are rebuilt for the new mode.
        MediaPlayer.getInstance().releaseWindows();
        Context context = getPlayContext();

        // Each handled mode removes all covers first, so covers never pile up across calls. FLOAT,
        // MUSIC, MUSIC_MINI and UNKNOWN keep the current covers and only reattach the container.
        if (mode == PlayMode.FULLSCREEN) {
            PlayerManager.getInstance().removeCovers(getCoverManager());
            getCoverManager().addCover("controller_cover", new PlayerControlCover(context));
            getCoverManager().addCover("loading_cover", new LoadingStatusCover(Framework.getContext()));
            getCoverManager().addCover("error_cover", new NetworkErrorCover(context));
            getCoverManager().addCover("gesture_cover", new GestureCover(context));
            getCoverManager().getGroupValue().putBoolean("controller_top_enable", true);
            getCoverManager().getGroupValue().putBoolean("isLandscape", true);
            getCoverManager().getGroupValue().putBoolean("video_mini", false);
        }

        if (mode == PlayMode.VIEW) {
            PlayerManager.getInstance().removeCovers(getCoverManager());
            getCoverManager().addCover("loading_cover", new LoadingStatusCover(Framework.getContext()));
            getCoverManager().getGroupValue().putBoolean("controller_top_enable", false);
            getCoverManager().getGroupValue().putBoolean("video_mini", true);
        }

        if (mode == PlayMode.NORMAL) {
            PlayerManager.getInstance().removeCovers(getCoverManager());
            getCoverManager().getGroupValue().putBoolean("controller_top_enable", false);
            getCoverManager().getGroupValue().putBoolean("video_mini", false);
            getCoverManager().addCover("gesture_cover", new GestureCover(Framework.getContext()));
        }

        // The container is attached in every mode.
        getPlayer().attachContainer(container);
    }

    @Override
    public void mute() {
        PlayerManager.getInstance().getPlayer().mute();
    }

    @Override
    public void pause() {
        getPlayer().pause();
    }

    @Override
    public void release() {
        PlayerManager.getInstance().release();
    }

    @Override
    public void resume() {
        getPlayer().resume();
    }

    @Override
    public void selectAudioTrack(AudioTrack track) {
        getPlayer().selectAudioTrack(track);
    }

    @Override
    public void selectSubtitleTrack(SubtitleTrack track) {
        getPlayer().selectSubtitleTrack(track);
    }

    @Override
    public void setAspectRatio(AspectRatio aspectRatio, float screenRate) {
        getPlayer().setAspectRatio(aspectRatio, screenRate);
    }

    @Override
    public void setSpeed(float speed) {
        getPlayer().setSpeed(speed);
    }

    @Override
    public void stop() {
        getPlayer().stop();
    }
}
