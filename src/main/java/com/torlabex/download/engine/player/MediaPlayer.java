/*
 * Plays one current media item at a time through a lazily created singleton. For each item it
 * picks a media source and a player engine, resolves the source inside a TaskExecutor task, and
 * then switches engines and starts playback on the UI thread. Events from the shared VideoPlayer
 * arrive in onPlayerEvent, which updates loading state, saved positions, app broadcasts and the
 * foreground notification, and forwards them to three listener lists. Delegate calls go to a cast
 * delegate only while casting an item that can be cast; otherwise they go to the default delegate.
 * currentItem, playTypeMode and playerType are read throughout the class. stopAndClear resets
 * them, and playAt and setPlaybackLocation set currentItem to null before playing so that the play
 * counts as a track change.
 */
package com.torlabex.download.engine.player;

import org.greenrobot.eventbus.EventBus;

import app.res.ids.CommonStringIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import video.VideoCacheManager;
import parser.VideoParser;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.CollectionUtils;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.AudioTrack;
import com.kk.taurus.playerbase.player.PlayingVideoInfo;
import com.kk.taurus.playerbase.player.QualityLevel;
import com.kk.taurus.playerbase.player.SubtitleTrack;
import com.kk.taurus.playerbase.player.YoutubeMediaPlayer;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.render.RenderSurfaceView;
import com.kk.taurus.playerbase.render.RenderTextureView;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.BandwidthEvent;
import com.torlabex.download.engine.event.SubtitleStyleChangedEvent;
import com.torlabex.download.engine.event.SubtitleTrackChangedEvent;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.provider.PlayParseException;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.player.window.PicInPicManager;
import com.torlabex.download.engine.player.window.PlayerWindowManager;
import com.torlabex.download.engine.service.MediaPlayerReceiver;
import com.torlabex.download.engine.service.PlayBackgroundService;
import com.torlabex.download.engine.ui.FullScreenPlayActivity;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.download.engine.util.NFCoverBitmapUtil;
import com.torlabex.download.engine.util.NetworkSpeedMonitor;
import com.torlabex.download.engine.util.OutroSkipHelper;
import com.torlabex.download.engine.util.PlayPositionStore;
import com.torlabex.download.engine.util.PlayTimeRecorder;
import com.torlabex.download.engine.util.PlaybackGuard;
import com.torlabex.download.engine.util.SubtitleUtils;
import com.torlabex.download.engine.util.UrlValidator;
import com.torlabex.download.engine.util.WebsiteMediaManager;
import com.torlabex.download.engine.util.YoutubeIdHelper;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;
import com.dalmelia.library.base.application.AppStatusMonitor;

import player.PlaybackQueueListener;
import player.PlaybackStateListener;
import player.PlayerEventListener;
import player.PlayerManager;
import player.ParseListener;
import player.Resolution2;

import source.DownloadedVideoSource;
import source.LocalFileSource;
import source.MediaSource;
import source.OuterAppSource;
import source.UrlSource;
import source.WebParseSource;
import source.YoutubeSource;

import videoplayer.VideoPlayer;

import support.PlayerSupport;

import launcher.ServiceLauncher;

import toast.ToastUtils;

import prefs.PreferenceStore;

import app.engine.LinuxEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The constructor registers this instance as the event listener of the shared VideoPlayer, so
 * every engine event reaches onPlayerEvent.
 */
public class MediaPlayer implements OnPlayerEventListener {
    /**
     * resolvePlayerType combines this flag with isVlcSupported using OR. Items on remote protocols
     * therefore route to VLC even when VLC support is reported as missing.
     */
    public static boolean vlcFallbackEnabled = true;

    /**
     * getPlayerDelegate reads this value. CAST only takes effect when a cast delegate has been set
     * and canCastCurrent returns true.
     */
    public enum PlaybackLocation {
        LOCAL,
        CAST,
    }

    /**
     * playItem turns UNKNOWN into MUSIC or VIDEO from the item before storing it, and stopAndClear
     * stores VIDEO or MUSIC from AutoPlaySettings. UNKNOWN is therefore held only before the first
     * play.
     */
    public enum PlayTypeMode {
        VIDEO,
        MUSIC,
        UNKNOWN
    }

    /**
     * switchPlayerType maps EXO, VLC and YOUTUBE to fixed player-type and engine codes on the
     * shared VideoPlayer. For UNKNOWN it stores the value but makes no engine call.
     */
    public enum PlayerType {
        EXO,
        VLC,
        YOUTUBE,
        UNKNOWN
    }

    /**
     * getSubtitleFile uses this value to choose the file name suffix: SUB0 adds "_0", SUB2 adds
     * "_1", and SUB1 uses the bare track key.
     */
    public enum SubtitleIndex {
        SUB0,
        SUB1,
        SUB2,
    }

    private PlayTypeMode playTypeMode = PlayTypeMode.UNKNOWN;
    private PlayerType playerType = PlayerType.UNKNOWN;
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile MediaPlayer instance;
    private boolean floating;
    private boolean subtitleEnabled;

    public boolean isFloating() {
        return this.floating;
    }

    /**
     * Turning floating on sets playMode to FLOAT directly, without going through switchPlayMode,
     * so no delegate call is made. Turning it off marks the app as foreground. Both paths refresh
     * the notification.
     */
    public void setFloating(boolean isFloating) {
        this.floating = isFloating;
        if (isFloating) {
            this.playMode = IPlayerDelegate.PlayMode.FLOAT;
        }
        if (!isFloating) {
            AppStatusMonitor.getInstance().setIsForeground(true);
        }
        updateForegroundNotification();
    }

    public boolean isSubtitleEnabled() {
        return subtitleEnabled;
    }

    /**
     * Set to true by playItem and back to false once onSourceReady finishes. Engine events also
     * change it through setLoading, and isActive treats loading the same as playing.
     */
    private boolean loading = false;
    /**
     * Holds the last position passed to onPlayProgress, with -1 meaning none. onPlayerEvent drops
     * a position event equal to it, so listeners never see the same position twice in a row.
     */
    private long lastPosition = -1;
    private MusicItemInfo currentItem;
    private float speed = 1.0f;
    // initial ratio is 'fill', 1.0 was 'original'
    private float ratioScale = 0;
    /**
     * Stored only after setPictureScale finds a render view, so it can differ from the scale on
     * screen when no view exists.
     */
    private float pictureScale = 1.0f;
    private PlaybackLocation playbackLocation = PlaybackLocation.LOCAL;
    /**
     * Set to true by the events that send a play broadcast and to false by the pause and stop
     * events. setPlaybackLocation pauses and replays the item when it is true.
     */
    private boolean inBackground;
    private boolean muted;
    private Context context;
    /**
     * All three lists are CopyOnWriteArrayLists created in the constructor. A listener may add or
     * remove itself during a notify loop, and the loop keeps iterating the snapshot it started
     * with.
     */
    private List<PlaybackStateListener> playerListeners;
    private List<PlaybackQueueListener> navigationListeners;
    private List<ParseListener> parseListeners;
    private NetworkSpeedMonitor bandwidthMonitor;
    private IPlayerDelegate defaultDelegate;
    private IPlayerDelegate castDelegate;
    private IPlayerDelegate.PlayMode playMode = IPlayerDelegate.PlayMode.UNKNOWN;
    /**
     * Loop range in milliseconds, with zero meaning unset. isRangeValid needs both ends above
     * zero, so a range that starts at 0 never loops.
     */
    private int rangeStart;
    private int rangeEnd;
    private AudioFocusManager audioFocusManager;
    private boolean pipMode;
    /**
     * Handler on the main looper. Its only message, 10101, is the delayed retry that
     * updateForegroundNotification queues while the duration is still unknown.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            updateForegroundNotification();
        }
    };

    /**
     * Notifies listeners on the UI thread, refreshes the notification, then sends a broadcast
     * limited to this package carrying the current position under "currentTime". The play and stop
     * broadcasts below follow the same pattern.
     */
    private void sendPauseBroadcast(MusicItemInfo item) {
        ThreadUtils.runOnUiThread(() -> notifyPause(item));
        updateForegroundNotification();
        Intent intent = new Intent("com.torlabex.action.music.pause.send");
        intent.putExtra("currentTime", getCurrentPosition());
        intent.setPackage(Framework.getContext().getPackageName());
        Framework.getContext().sendBroadcast(intent);
    }

    private void sendPlayBroadcast(MusicItemInfo item) {
        ThreadUtils.runOnUiThread(() -> notifyPlay(item));
        updateForegroundNotification();
        Intent intent = new Intent("com.torlabex.action.music.play.send");
        intent.putExtra("currentTime", getCurrentPosition());
        intent.setPackage(Framework.getContext().getPackageName());
        Framework.getContext().sendBroadcast(intent);
    }

    /**
     * Clearing the saved position makes the next play of this item start from the beginning. The
     * watched flag is written only once, and notifyCompleted runs on the UI thread, where it may
     * advance the queue.
     */
    private void handleCompletion() {
        PlayPositionStore.clearPlayPosition(currentItem);

        if (currentItem != null && !currentItem.isWatched) {
            MusicDbHelper.setWatched(Framework.getContext(), currentItem, true);
        }
        ThreadUtils.runOnUiThread(() -> notifyCompleted());
    }

    /**
     * Reports with a duration under 10 are ignored. For the range loop, with rangeStart 5000 and
     * rangeEnd 20000, a report at 20100 makes the player seek back to 5000.
     */
    private void onPlayProgress(BaseSourceInfo item, int currentTime, int duration, int percent) {
        if (item == null) {
            return;
        }

        if ((duration < 10)) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> notifyProgress(item, currentTime, duration, percent));
        if (isRangeValid() && currentTime >= rangeEnd) {
            seekTo(this.rangeStart);
        }
    }

    /**
     * Stored as a preference, so the flag is shared by every caller and survives restarts.
     */
    public static boolean isIncognito() {
        return PreferenceStore.getBoolean("key_incognito", false);
    }

    private void sendStopBroadcast(MusicItemInfo item) {
        ThreadUtils.runOnUiThread(() -> notifyStop(item));

        updateForegroundNotification();
        Intent intent = new Intent("com.torlabex.action.music.stop.send");
        intent.putExtra("currentTime", getCurrentPosition());
        intent.setPackage(Framework.getContext().getPackageName());
        Framework.getContext().sendBroadcast(intent);
    }

    public static void setIncognito(boolean isIncognito) {
        PreferenceStore.putBoolean("key_incognito", isIncognito);
    }

    /**
     * The extension match is case-sensitive: "movie.iso" counts, "movie.ISO" does not.
     */
    private boolean isIsoFile(MusicItemInfo item) {
        return item != null && !TextUtils.isEmpty(item.src) && item.src.endsWith(".iso");
    }

    private void handleParseFailure(MusicItemInfo item, PlayParseException e) {
        ThreadUtils.runOnUiThread(() -> notifyParseFail(item, e));
    }

    /**
     * True when the full-screen player activity is on top, or when ThreadUtils.isForeground
     * reports the app context as foreground. Aspect ratios are saved and restored per item only
     * while this holds.
     */
    private boolean isFullScreenVisible() {
        return ActivityTracker.getInstance().getTopActivity() instanceof FullScreenPlayActivity ||
                ThreadUtils.isForeground(Framework.getContext());
    }

    private void handleParseStart(MusicItemInfo item) {
        ThreadUtils.runOnUiThread(() -> notifyParseStart(item));
    }

    /**
     * Copies the poster into the stored row only when that row has no poster, so an existing
     * poster is never overwritten. It requires a positive id and a nonzero videoSourceId.
     */
    private static void syncPosterToDb(Context context, MusicItemInfo item) {
        if (item.id > 0 && item.videoSourceId != 0) {
            if (!TextUtils.isEmpty(item.poster)) {
                MusicItemInfo musicItemInfo = MusicDbHelper.getMusicItemById(context, item.id);
                if (musicItemInfo != null && TextUtils.isEmpty(musicItemInfo.poster)) {
                    ContentValues values = new ContentValues();
                    values.put("poster", item.poster);
                    MusicDbHelper.updateMusicItemById(context, item.id, values);
                }
            }
        }
    }

    /**
     * Only the first known size is stored, because the check requires an empty resolution.
     * playingItem and currentItem are the same object here.
     */
    private void updateVideoResolution(int videoWidth, int videoHeight) {
        MusicItemInfo playingItem = getCurrentItem();
        if (playingItem != null && TextUtils.isEmpty(playingItem.resolution) && videoWidth > 0 && videoHeight > 0) {
            this.currentItem.resolution = new Resolution2(videoWidth, videoHeight).format();

            Context context = Framework.getContext();
            MusicDbHelper.updateResolution(context, playingItem, this.currentItem.resolution);
            SLogger.d("update video resolution, width: " + videoWidth + ", height: " + videoHeight);
        }
    }

    private MediaSource createMediaSource(MusicItemInfo item, PlayTypeMode playTypeMode) {
        if (item.videoSourceId > 0) {
            return new DownloadedVideoSource(item);
        }

        PlayerType type = resolvePlayerType(item, playTypeMode);
        if (item.fromOuterApp) {
            return new OuterAppSource(item);
        } else if (type == PlayerType.YOUTUBE) {
            return new YoutubeSource(item);
        } else if (!TextUtils.isEmpty(item.confirmedFilePath) || item.isLocalFile()) {
            return new LocalFileSource(item);
        } else if (isRemoteProtocol(item.sourceWebsiteUrl)) {
            return new WebParseSource(currentItem);
        }

        // Remote items that are not YouTube go through web parsing until the Linux environment is
        // ready. After that the engine parses the raw URL.
        if (!LinuxEnvironment.isReady() && !item.fromOuterApp && !item.isLocalFile() && !item.isYoutubeSite()) {
            return new WebParseSource(currentItem);
        } else {
            return new UrlSource(item.sourceWebsiteUrl);
        }
    }

    /**
     * Handles the local broadcasts registered in the constructor. Each branch patches the current
     * item in place only when the broadcast refers to it.
     */
    private class PlayerEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the current item by sourceWebsiteUrl, not by equals. The new size is read
            // from the file on disk at the time the broadcast arrives.
            if ("com.torlabex.action.download.completed".equals(intent.getAction())) {
                String sourceWebsite = intent.getStringExtra("sourceWebsite");
                String filePath = intent.getStringExtra("newFilePath");
                if (!TextUtils.isEmpty(sourceWebsite) && !TextUtils.isEmpty(filePath) &&
                        currentItem != null && sourceWebsite.equals(currentItem.sourceWebsiteUrl)) {
                    currentItem.localFilePath = filePath;
                    currentItem.size = new File(filePath).length();
                    currentItem.downloadType = 1;
                }
            } else if (intent.getAction().equals("com.torlabex.action.music.info.changed")) {
                MusicItemInfo item = (MusicItemInfo) intent.getSerializableExtra("source");
                if (item != null && item.equals(currentItem)) {
                    currentItem.poster = item.poster;
                    currentItem.track = item.track;
                    currentItem.artist = item.artist;
                    currentItem.ytVideoId = item.ytVideoId;
                    // refresh notification cover
                    refreshNotification();
                }
            } else if (intent.getAction().equals("com.galvalia.action.yt.counterpart.changed") ||
                    intent.getAction().equals("com.torlabex.action.song.cover.changed")) {
                TaskExecutor.execute(() -> {
                    MusicItemInfo item = (MusicItemInfo) intent.getSerializableExtra("source");
                    if (item == null || !item.equals(currentItem)) {
                        return;
                    }
                    String newPosterUrl = intent.getStringExtra("newPosterUrl");
                    if (!TextUtils.isEmpty(newPosterUrl)) {
                        currentItem.poster = newPosterUrl;
                    }
                    if (NFCoverBitmapUtil.refreshCover(MediaPlayer.this.context, currentItem, true)) {
                        ThreadUtils.postDelayed(() -> refreshAfterCover(), 500);
                        SLogger.d("update notification cover, track: " + currentItem.getTrack());
                    }
                });
            }
        }

        private void refreshAfterCover() {
            refreshNotification();
        }
    }

    /**
     * Wires the shared VideoPlayer: events go to onPlayerEvent, and every code from the event
     * handler goes to handleErrorCode. Bandwidth samples are posted as BandwidthEvent. The
     * receiver is registered through LocalBroadcastManager, so only in-process local broadcasts
     * reach it.
     */
    private MediaPlayer() {
        this.playerListeners = new CopyOnWriteArrayList<>();
        this.navigationListeners = new CopyOnWriteArrayList<>();
        this.parseListeners = new CopyOnWriteArrayList<>();
        this.context = Framework.getContext();
        this.defaultDelegate = new DefaultPlayerDelegate();
        this.audioFocusManager = AudioFocusManager.getInstance();
        this.bandwidthMonitor = new NetworkSpeedMonitor();
        this.bandwidthMonitor.setListener(MediaPlayer::postBandwidth);
        getPlayerBase().setEventListener(this);
        getPlayerBase().setActionHandler(new PlayerEventHandler());
        getPlayerBase().setEventHandler((what, bundle) -> handlePlayerEvent(what, bundle));

        PlayerEventReceiver receiver = new PlayerEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torlabex.action.download.completed");
        filter.addAction("com.torlabex.action.music.info.changed");
        filter.addAction("com.galvalia.action.yt.counterpart.changed");
        filter.addAction("com.torlabex.action.song.cover.changed");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private void updateDuration() {
        ThreadUtils.runOnUiThread(() -> updateDurationIfMissing());
    }

    /**
     * Starts a parse of the next queued item ahead of time, but only for a YouTube-site item that
     * is not local and would play with EXO. The parsed URL is only logged here.
     */
    private void preloadNextItem() {
        MusicItemInfo nextInfo = PlayQueueManager.getInstance().getNextItem();
        if (nextInfo == null) {
            return;
        }

        if (nextInfo.isYoutubeSite() && !nextInfo.isLocalFile() &&
                resolvePlayerType(nextInfo, playTypeMode) == PlayerType.EXO) {
            VideoParser.parse(Framework.getContext(), nextInfo.sourceWebsiteUrl, new VideoParser.ParseCallback() {
                @Override
                public void onParseComplete(String url) {
                    SLogger.d("preload next item info completed, url: " + url);
                }
            }, true);
        }
    }

    /**
     * Double-checked locking on the class object, so concurrent first calls create only one
     * instance.
     */
    public static MediaPlayer getInstance() {
        if (instance == null) {
            synchronized (MediaPlayer.class) {
                if (instance == null) {
                    instance = new MediaPlayer();
                }
            }
        }
        return instance;
    }

    public static boolean isRemoteProtocol(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        List<String> remoteProtocols = Arrays.asList("ftp", "smb", "upnp", "nfs", "rtp", "rtsp", "mms", "sftp", "dav");
        String protocol = getUrlScheme(url);
        if (TextUtils.isEmpty(protocol)) {
            return false;
        }
        return remoteProtocols.contains(protocol);
    }

    private boolean requestAudioFocus() {
        return this.audioFocusManager.requestFocus();
    }

    /**
     * The aspect ratio is restored only while full screen is visible, but the per-item speed is
     * always applied.
     */
    private void applyMediaSettings(MusicItemInfo item) {
        if (isFullScreenVisible()) {
            this.setAspectRatio(PlayPositionStore.getAspectRatio(item));
        }
        this.setSpeed(PlayPositionStore.getPlaySpeed(item));
    }

    /**
     * Used by playItem only when it is given a null mode.
     */
    private PlayTypeMode resolvePlayTypeMode(MusicItemInfo item) {
        if (item.isMusic()) {
            return PlayTypeMode.MUSIC;
        }
        return PlayTypeMode.VIDEO;
    }

    /**
     * Stores the position for whatever currentItem is at the moment, so callers must run it before
     * replacing or clearing that item.
     */
    private void saveProgress() {
        PlayPositionStore.savePlayPosition(currentItem, getCurrentPosition());
    }

    /**
     * The checks run in order: a stored per-item VLC preference, then the TMDB source type, remote
     * protocols, and .iso files, each of which selects VLC. After that, outer-app, confirmed-path
     * and local items get EXO. The YouTube rules run only after all of these.
     */
    private PlayerType resolvePlayerType(MusicItemInfo item, PlayTypeMode playTypeMode) {
        if (isVlcSupported() && PlayPositionStore.isVlcPlayer(item)) {
            return PlayerType.VLC;
        }

        if (Framework.getConfig().supportTMDB() &&
                Framework.getTmdbService().getMediaSourceType(item.videoSourceId) == 1 && isVlcSupported()) {
            return PlayerType.VLC;
        }

        if ((isVlcSupported() || vlcFallbackEnabled) && isRemoteProtocol(item.sourceWebsiteUrl)) {
            return PlayerType.VLC;
        } else if (isIsoFile(item)) {
            return PlayerType.VLC;
        } else if (item.fromOuterApp || !TextUtils.isEmpty(item.confirmedFilePath) || item.isLocalFile()) {
            return PlayerType.EXO;
        }

        boolean isYoutubeSite = item.isYoutubeSite();

        // This block is skipped only for a YouTube-site item that is not music when MUSIC mode is
        // requested; that case falls through to EXO.
        if (!isYoutubeSite || item.isMusic() || playTypeMode != PlayTypeMode.MUSIC) {
            // A valid ytVideoId with the Linux environment ready selects EXO even for a
            // YouTube-site item. Otherwise a YouTube-site item gets YOUTUBE when that player is
            // usable or the environment is not ready yet.
            if (!TextUtils.isEmpty(item.ytVideoId) && YoutubeIdHelper.isValid(item.ytVideoId) && LinuxEnvironment.isReady()) {
                return PlayerType.EXO;
            } else if (isYoutubeSite && YoutubeMediaPlayer.get().canUse()) {
                return PlayerType.YOUTUBE;
            } else if (isYoutubeSite && !LinuxEnvironment.isReady()) {
                return PlayerType.YOUTUBE;
            }
        }

        return PlayerType.EXO;
    }

    private static void showErrorToast() {
        ToastUtils.makeText(Framework.getContext(), CommonStringIds.PLAY_ERROR).show();
    }

    private static void showNoNetworkToast() {
        ToastUtils.makeText(Framework.getContext(), CommonStringIds.NO_NETWORK).show();
    }

    /**
     * Files live under filesDir/subtitle, named by getTrackKey. For example, an item with
     * ytVideoId "abc" and SUB2 maps to subtitle/abc_1, while SUB1 maps to subtitle/abc.
     */
    public static File getSubtitleFile(Context context, MusicItemInfo item, SubtitleIndex subtitleIndex) {
        if (subtitleIndex == SubtitleIndex.SUB0) {
            return getSubtitleFileVariant0(context, item);
        } else if (subtitleIndex == SubtitleIndex.SUB2) {
            return getSubtitleFileVariant2(context, item);
        } else {
            return getSubtitleFileDefault(context, item);
        }
    }

    /**
     * Creates the subtitle directory if it is missing but not the file itself. The two methods
     * below work the same way and differ only in the suffix.
     */
    public static File getSubtitleFileVariant2(Context context, MusicItemInfo item) {
        File subtitleDir = new File(context.getFilesDir(), "subtitle");
        if (!subtitleDir.exists()) {
            subtitleDir.mkdirs();
        }

        return new File(subtitleDir, getTrackKey(item) + "_1");
    }

    public static File getSubtitleFileVariant0(Context context, MusicItemInfo item) {
        File subtitleDir = new File(context.getFilesDir(), "subtitle");
        if (!subtitleDir.exists()) {
            subtitleDir.mkdirs();
        }

        return new File(subtitleDir, getTrackKey(item) + "_0");
    }

    public static File getSubtitleFileDefault(Context context, MusicItemInfo item) {
        File subtitleDir = new File(context.getFilesDir(), "subtitle");
        if (!subtitleDir.exists()) {
            subtitleDir.mkdirs();
        }

        return new File(subtitleDir, getTrackKey(item));
    }

    /**
     * Fills in the duration only when the item has none and the engine reports more than one
     * second. The value is formatted from whole seconds.
     */
    private void updateDurationIfMissing() {
        if (currentItem != null && currentItem.getDurationOfMilliseconds() == 0 && getDuration() > 1000) {
            currentItem.duration = TimeFormatter.format(getDuration() / 1000);
        }
    }

    /**
     * Static so that the constructor can pass it as a method reference to the bandwidth monitor.
     */
    private static void postBandwidth(long bandwidth) {
        EventBus.getDefault().post(new BandwidthEvent(bandwidth));
    }

    public static void sendAction(Context context, String action) {
        context.sendBroadcast(createActionIntent(context, action));
    }

    /**
     * Explicit intent aimed at MediaPlayerReceiver, with the requested action carried in the
     * "action" extra and the package set to this app.
     */
    public static Intent createActionIntent(Context context, String action) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, MediaPlayerReceiver.class));
        intent.putExtra("action", action);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Playback starts only when audio focus is granted. A refusal is reported to listeners as
     * error code -99000 along with a toast. The bandwidth monitor runs only once playback has
     * started.
     */
    private void doPlay(int startPosition) {
        SLogger.d("doPlay called");
        boolean hasAudioFocus = requestAudioFocus();
        if (hasAudioFocus) {
            getPlayerDelegate().startPlaying(currentItem, startPosition);
            bandwidthMonitor.start();
        } else {
            SLogger.e("Request audio focus denied");
            handleErrorCode(-99000);
            ThreadUtils.runOnUiThread(MediaPlayer::showErrorToast);
        }
    }

    /**
     * Sets isLandscape only for local non-music items whose size could be read. For example,
     * 1920x1080 gives true and 1080x1080 gives false. Unreadable metadata leaves the flag as it
     * was.
     */
    private static void detectOrientation(MusicItemInfo item) {
        if (!item.isMusic() && item.isLocalFile()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(item.getLocalFilePath());
                int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                retriever.release();

                if (videoWidth > 0 && videoHeight > 0) {
                    item.isLandscape = videoHeight < videoWidth;
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public boolean isExoPlayer() {
        return playerType == PlayerType.EXO;
    }

    /**
     * Returns early when the type is unchanged, so repeated calls do not reset the engine. Any
     * exception from setting the YouTube engine is swallowed.
     */
    public void switchPlayerType(PlayerType playerType) {
        if (this.playerType == playerType) {
            return;
        }

        this.playerType = playerType;
        SLogger.d("[MediaPlayer] play media by " + this.playerType);

        if (this.playerType == PlayerType.EXO) {
            getPlayerBase().setPlayerType(200);
            setPlayerEngine(1);
        } else if (this.playerType == PlayerType.VLC) {
            getPlayerBase().setPlayerType(201);
            setPlayerEngine(0);
        } else if (this.playerType == PlayerType.YOUTUBE) {
            getPlayerBase().setPlayerType(1);
            try {
                setPlayerEngine(3);
            } catch (Exception exception) {
                // ignore
            }
        }
    }

    public boolean canPlayInBackground() {
        return this.currentItem != null && this.currentItem.canPlayInBG();
    }

    /**
     * Returns false for .iso items and for items marked as failed under Exo, and also while the
     * YouTube player is active; otherwise it depends on VLC support.
     */
    public boolean canPlayWithVlc(MusicItemInfo item) {
        if (isNotPlayable(item)) {
            return false;
        }

        if (isYoutubePlayer()) {
            return false;
        }

        return isVlcSupported();
    }

    /**
     * True when the duration is over 10 and the position has reached it or is within 1000 of it.
     * For example, position 59500 with duration 60000 gives a gap of 500, so the result is true.
     */
    public boolean isNearEnd() {
        return ((getCurrentPosition() >= getDuration())
                || (Math.abs(getCurrentPosition() - getDuration()) < 1000))
                && getDuration() > 10;
    }

    public void playInternal(@NonNull MusicItemInfo item, int startPosition) {
        playItem(this.playTypeMode, item, startPosition);
    }

    public void playWithCurrentMode(MusicItemInfo item) {
        playWithMode(playTypeMode, item);
    }

    /**
     * Passing 0 means playItem resumes from the saved position rather than forcing the start.
     */
    public void playWithMode(@NonNull PlayTypeMode mode, MusicItemInfo item) {
        playItem(mode, item, 0);
    }

    /**
     * Stores the VLC preference that resolvePlayerType checks first, and reads the position before
     * stopForSwitch stops the engine. playAt then forces a track change so the source is resolved
     * again.
     */
    public void switchPlayerKeepPosition(PlayerType playerType) {
        if (playerType == PlayerType.VLC && !isVlcSupported()) {
            return;
        }

        PlayPositionStore.setVlcPlayer(currentItem, playerType == PlayerType.VLC);

        int currentPosition = getCurrentPosition();
        stopForSwitch();
        switchPlayerType(playerType);
        playAt(currentItem, currentPosition);
    }

    /**
     * Updates state synchronously, then resolves the source in a TaskExecutor task, and
     * onSourceReady picks the engine and starts playback. Null items are ignored.
     */
    public void playItem(PlayTypeMode playTypeMode, MusicItemInfo item, int startPosition) {
        if (item == null) {
            return;
        }

        resetRange();
        if (playTypeMode == PlayTypeMode.UNKNOWN) {
            playTypeMode = item.isMusic() ? PlayTypeMode.MUSIC : PlayTypeMode.VIDEO;
        }

        // A null mode never counts as a mode change, and a null currentItem always counts as a
        // track change.
        boolean trackChanged = this.currentItem == null ? true : !this.currentItem.equals(item);
        boolean playModeChanged = playTypeMode != null ? playTypeMode != this.playTypeMode : false;
        if (playModeChanged) {
            // Clears the confirmed file path so that createMediaSource and resolvePlayerType
            // choose again without it.
            item.confirmedFilePath = null;
        }

        getPlayerDelegate().clearBufferPercentage(trackChanged);

        // A start position of 0 always means "resume from the saved position", so this path cannot
        // force a start at zero.
        int playPosition = startPosition == 0 ? getSavedPosition(item) : startPosition;
        // 如果是切换播放模式, 续播起始位置为当前位置
        if (startPosition == 0 && !trackChanged && playModeChanged) {
            int lastPosition = getPlayerDelegate().getCurrentPosition();
            playPosition = isNearEnd() ? 0 : lastPosition;
        }

        // The outgoing item's position must be saved before currentItem is replaced below,
        // otherwise it would be stored under the new item.
        if (trackChanged) {
            PlayPositionStore.savePlayPosition(currentItem, getCurrentPosition());
        }
        this.currentItem = item;
        this.loading = true;
        // Stops the engine only when something is playing. Any other state is left for
        // onSourceReady to replace.
        if (trackChanged) {
            if (isPlaying()) {
                getPlayerDelegate().stop();
            }
        }

        handleParseStart(item);
        if (playTypeMode != null) {
            this.playTypeMode = playTypeMode;
        } else {
            this.playTypeMode = resolvePlayTypeMode(item);
        }
        // A one-element array, so that onSourceReady can raise the flag when the resolved engine
        // type differs from the current one.
        boolean[] modeChanged = new boolean[] { playModeChanged };
        final int finalStartPosition = playPosition;
        TaskExecutor.execute(() -> resolveSource(modeChanged, trackChanged, item, finalStartPosition), true);
    }

    /**
     * The source is built from currentItem as it is when the task runs, while item is the one this
     * call started for; the two differ if another play began in between. Parse exceptions go to
     * the parse listeners.
     */
    private void resolveSource(boolean[] modeChanged, boolean forceRefresh, MusicItemInfo item, int startPosition) {
        try {
            MediaSource source = createMediaSource(currentItem, playTypeMode);
            SourceInfo sourceInfo = source.resolve();
            MusicItemInfo playingItem = currentItem;
            if (playingItem == null || sourceInfo == null) {
                handleParseFailure(playingItem, new PlayParseException());
                return;
            }

            playingItem.sourceInfo = sourceInfo;

            playingItem.fillInfoFromSourceInfo(sourceInfo);
            // onSourceReady is posted to the UI thread before orientation detection and poster
            // sync run in this task, so isLandscape may be set after playback has started.
            ThreadUtils.runOnUiThread(() -> onSourceReady(modeChanged, forceRefresh, item, startPosition));
            if (!item.fromOuterApp) {
                detectOrientation(item);
            }
            if (item.videoSourceId > 0) {
                syncPosterToDb(Framework.getContext(), item);
            }
        } catch (PlayParseException e) {
            handleParseFailure(currentItem, e);
        }
    }

    /**
     * Returns true for local videos, for URLs that are not video-only YouTube links, and when a
     * YouTube id can be found. skipNext and moveToPrevious switch to MUSIC mode when it returns
     * false.
     */
    private boolean needsYoutubeCounterpart(MusicItemInfo item) {
        if (item.isLocalFile() && !item.isMusic()) {
            return true;
        }
        if (!UrlValidator.isYoutubeVideoOnly(item.sourceWebsiteUrl)) {
            return true;
        }
        String ytId = Framework.getMediaService().getYTVideoIdFromSource(item, true, false);
        return !TextUtils.isEmpty(ytId);
    }

    /**
     * Returns early if playback was cleared while the source was resolving. The engine is
     * switched, and the YouTube player initialised or destroyed, only on a track change or a mode
     * or engine change.
     */
    private void onSourceReady(boolean[] modeChanged, boolean forceRefresh, MusicItemInfo item, int startPosition) {
        if (this.currentItem == null) {
            return;
        }

        PlayerType type = resolvePlayerType(currentItem, playTypeMode);
        if (type != this.playerType) {
            modeChanged[0] = true;
        }

        if (forceRefresh || modeChanged[0]) {
            if (type == PlayerType.YOUTUBE) {
                YoutubeMediaPlayer.get().checkInit(context);
            } else {
                YoutubeMediaPlayer.get().destroy();
            }
            switchPlayerType(type);
        }

        for (ParseListener listener : this.parseListeners) {
            listener.onParseSuccess(item);
        }

        // An item already playing in the same mode is not restarted; a changed track, mode or
        // engine always restarts it.
        if (!isPlaying() || forceRefresh || modeChanged[0]) {
            startPlayback(startPosition);
        }

        this.loading = false;
        applyMediaSettings(item);
        // Any mode other than VIDEO unmutes a muted player.
        if (playTypeMode != PlayTypeMode.VIDEO) {
            if (isMuted()) {
                this.unmute();
            }
        }
        updateForegroundNotification();
        if (!item.fromOuterApp) {
            preloadNextItem();
        }
    }

    /**
     * Every code from the engine's event handler is treated as an error and passed on to
     * listeners.
     */
    private void handlePlayerEvent(int what, Bundle bundle) {
        handleErrorCode(what);
    }

    /**
     * Listeners hear every code. Code -78000 also clears the cached entry for the current item's
     * ytVideoId.
     */
    private void handleErrorCode(int code) {
        ThreadUtils.runOnUiThread(() -> notifyError(code));

        if (code == -78000) {
            // Clear YouTube video id cache
            MusicItemInfo item = getCurrentItem();
            if (item != null) {
                YoutubeIdHelper.clear(item.ytVideoId);
            }
        }
    }

    /**
     * Does nothing until a source has been resolved. The intent uses the app's main action limited
     * to this package, with NEW_TASK and CLEAR_TOP so an existing player screen is reused.
     */
    public void openPlayerActivity(Context appContext, boolean fromFloatWindow) {
        if (getInstance().getSourceInfo() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(BaseConstants.getMainAction());
        intent.putExtra("isFromFloatWindow", fromFloatWindow);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage(Framework.getContext().getPackageName());
        appContext.startActivity(intent);
    }

    /**
     * Opens the full-screen player screen, which takes the shared player into its own container.
     * From the floating window there is no activity to start it from, so it opens in a new task.
     */
    public void enterFullscreen(Context context, boolean fromFloatWindow) {
        Intent intent = new Intent(context, FullScreenPlayActivity.class);
        if (fromFloatWindow) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Stores the flag on the calling thread but notifies listeners on the UI thread.
     */
    private void setLoading(boolean isLoading) {
        this.loading = isLoading;
        ThreadUtils.runOnUiThread(() -> notifyLoadingChanged(isLoading));
    }

    public boolean isRangeValid() {
        return rangeStart > 0 && rangeEnd > 0;
    }

    /**
     * Duplicate registrations are ignored, so a listener is notified once per event. The other two
     * add methods follow the same rule.
     */
    public void addNavigationListener(@NonNull PlaybackQueueListener listener) {
        if (!this.navigationListeners.contains(listener)) {
            this.navigationListeners.add(listener);
        }
    }

    public void addParseListener(@NonNull ParseListener listener) {
        if (!this.parseListeners.contains(listener)) {
            this.parseListeners.add(listener);
        }
    }

    /**
     * When the mode is unchanged, it only reattaches the player to a container that is still
     * empty. FLOAT, MUSIC and MUSIC_MINI ignore the container; every other mode passes it to
     * setupPlayer.
     */
    public void switchPlayMode(IPlayerDelegate.PlayMode playMode, ViewGroup container) {
        if (this.playMode == playMode) {
            if (container != null && container.getChildCount() == 0) {
                this.getPlayerBase().attachContainer(container);
            }
            return;
        }
        SLogger.d("switch play mode, old: " + this.playMode + ", new: " + playMode);

        if (playMode == IPlayerDelegate.PlayMode.FLOAT) {
            this.getPlayerDelegate().enterPictureInPicture();
        } else if (playMode == IPlayerDelegate.PlayMode.MUSIC) {
            this.getPlayerDelegate().setFloatingEnabled(false);
        } else if (playMode == IPlayerDelegate.PlayMode.MUSIC_MINI) {
            this.getPlayerDelegate().setFloatingEnabled(true);
        } else {
            this.getPlayerDelegate().setupPlayer(playMode, container);
        }

        this.playMode = playMode;
    }

    public void addPlayerListener(@NonNull PlaybackStateListener listener) {
        if (!this.playerListeners.contains(listener)) {
            this.playerListeners.add(listener);
        }
    }

    public void startPlayback(int startPosition) {
        doPlay(startPosition);
    }

    public boolean isVlcSupported() {
        return PlayerSupport.isSupported(201);
    }

    /**
     * With audio focus it rewinds and clears the saved position; without focus it only shows a
     * toast on the UI thread.
     */
    public void stopPlayback() {
        boolean hasAudioFocus = requestAudioFocus();
        if (hasAudioFocus) {
            getPlayerDelegate().rewind();
            PlayPositionStore.clearPlayPosition(currentItem);
        } else {
            ThreadUtils.runOnUiThread(MediaPlayer::showNoNetworkToast);
        }
    }

    /**
     * Clears both caches for the URL, then replays the same item. Because neither track nor mode
     * changes, onSourceReady restarts the engine only when it is not playing or the resolved type
     * differs.
     */
    public void reloadCurrent() {
        if (this.currentItem != null) {
            MediaPlayer.getInstance().clearVideoCache(currentItem.sourceWebsiteUrl);
            this.playWithCurrentMode(this.currentItem);
        }
    }

    public void removePlayerListener(@NonNull PlaybackStateListener listener) {
        this.playerListeners.remove(listener);
    }

    public boolean isMusicMode() {
        return this.playTypeMode == PlayTypeMode.MUSIC;
    }

    public void setResolution(Resolution resolution) {
        this.getPlayerDelegate().switchResolution(resolution);
    }

    public Resolution getResolution() {
        Resolution resolution = this.getPlayerDelegate().getResolution();
        return resolution == null ? Resolution.UNKNOWN : resolution;
    }

    /**
     * The list comes from the YouTube quality levels while the YouTube player is active. Local
     * files get an empty list, and every other item gets the source's video formats.
     */
    public List getResolutions() {
        if (currentItem == null) {
            return new ArrayList();
        }

        if (isYoutubePlayer()) {
            return buildQualityResolutions();
        }

        if (currentItem.isLocalFile()) {
            return new ArrayList();
        }

        return buildFormatResolutions();
    }

    public SubtitleTrack getSubtitleTrack() {
        return getPlayerDelegate().getSubtitleTrack();
    }

    /**
     * Posts SubtitleTrackChangedEvent after the delegate switches, so subscribers read the new
     * track.
     */
    public void selectSubtitleTrack(SubtitleTrack track) {
        getPlayerDelegate().selectSubtitleTrack(track);
        EventBus.getDefault().post(new SubtitleTrackChangedEvent());
    }

    /**
     * The muted flag is updated after the delegate call, so a call that throws leaves it
     * unchanged. The same holds for mute.
     */
    public void unmute() {
        this.getPlayerDelegate().refresh();
        this.muted = false;
    }

    public void mute() {
        this.getPlayerDelegate().mute();
        this.muted = true;
    }

    public void clearVideoCache(String url){
        VideoCacheManager.clearCache(url);
        WebsiteMediaManager.expireCache(url);
        SLogger.d("[VideoCache] clear video cache when retry");
    }

    /**
     * Hides the floating windows before stopAndClear resets their managers and releases the
     * delegate.
     */
    public void release() {
        releaseWindows();
        stopAndClear();
    }

    public boolean isMuted() {
        return this.muted;
    }

    /**
     * Clears the playback guard first. Near the end, a toggle rewinds through stopPlayback instead
     * of pausing, so the next play starts from the beginning.
     */
    public void togglePlayPause() {
        PlaybackGuard.getInstance().setLocked(false);
        if (isNearEnd()) {
            stopPlayback();
        } else if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    public boolean isActive() {
        return isLoading() || isPlaying();
    }

    /**
     * Whether the player screen is in picture-in-picture; PIPHelper sets it as the window changes.
     */
    public void setPipMode(boolean pipMode) {
        this.pipMode = pipMode;
    }

    public boolean isInPictureInPictureMode() {
        return pipMode;
    }

    /**
     * True while a play start holds the switch to another item back.
     */
    public boolean isSwitchLocked() {
        return PlaybackGuard.getInstance().isLocked();
    }

    public boolean isLoading() {
        return this.loading;
    }

    public boolean isYoutubePlayer() {
        return playerType == PlayerType.YOUTUBE;
    }

    public boolean isYoutubeVideo() {
        return isYoutubePlayer() && isVideoType();
    }

    public boolean isVideoType() {
        return this.playTypeMode == PlayTypeMode.VIDEO;
    }

    /**
     * While the duration is still 0 it retries every 500 ms, and removing any pending message
     * first keeps only one retry queued. Items from outer apps, or items with a cover, start the
     * service directly; others load the cover in a TaskExecutor task first.
     */
    private void updateForegroundNotification() {
        if (getDuration() == 0) {
            // duration not known yet, retry shortly
            handler.removeMessages(10101);
            handler.sendEmptyMessageDelayed(10101, 500);
            return;
        }

        if (this.currentItem == null) {
            SLogger.w("can't start foreground notification, source info is null");
            return;
        }

        updateDuration();

        if (this.currentItem.fromOuterApp || NFCoverBitmapUtil.hasCover(this.currentItem)) {
            startBackgroundService(context);
        } else {
            TaskExecutor.execute(() -> prepareNotification(), true);
        }
    }

    public int getBufferPercentage() {
        return getPlayerDelegate().getBufferPercentage();
    }

    /**
     * Excludes only a YouTube video playing in video mode; YouTube in music mode still counts as
     * music.
     */
    public boolean isMusicPlaying() {
        return getInstance().isPlaying() && !isYoutubeVideo();
    }

    /**
     * playAt forces the source to be resolved again while keeping the current position.
     */
    public void restart(MusicItemInfo item) {
        playAt(item, getCurrentPosition());
    }

    public boolean isCurrentlyPlaying(MusicItemInfo item) {
        if (item == null) {
            return false;
        } else {
            return item.equals(getCurrentItem()) && isPlaying();
        }
    }

    public boolean isPlaying() {
        return getPlayerDelegate().isPlaying();
    }

    public void resetRange() {
        this.rangeStart = 0;
        this.rangeEnd = 0;
    }

    /**
     * Progress is saved before the delegate is released, while its position can still be read, and
     * the stop broadcast goes out before currentItem is cleared. The mode then resets from
     * AutoPlaySettings, and the service and picture-in-picture screen are told to close.
     */
    public void stopAndClear() {
        if (isMuted()) {
            unmute();
        }

        saveProgress();
        audioFocusManager.releaseFocus();
        PicInPicManager.getInstance().reset();
        PlayerWindowManager.getInstance().reset();
        defaultDelegate.release();
        bandwidthMonitor.stop();

        if (currentItem != null) {
            sendStopBroadcast(currentItem);
        }
        floating = false;
        loading = false;
        playerType = PlayerType.UNKNOWN;
        playTypeMode = AutoPlaySettings.isVideoDefault() ? PlayTypeMode.VIDEO : PlayTypeMode.MUSIC;
        this.currentItem = null;
        lastPosition = -1;

        Intent intent = new Intent();
        intent.setAction("com.torlabex.action.stop.background.play.service");
        intent.setPackage(Framework.getContext().getPackageName());
        Framework.getContext().sendBroadcast(intent);

        Intent finishPipIntent = new Intent();
        finishPipIntent.setAction("com.torlabex.action.finish.PicInPic");
        LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(finishPipIntent);

        ThreadUtils.runOnUiThread(() -> notifyClose());
    }

    /**
     * A texture view is scaled with a matrix centred on the view, while a surface view is scaled
     * by scaling its parent. For example, a scale of 1.5 on an 800x600 texture view scales around
     * the point (400, 300).
     */
    public void setPictureScale(float scale) {
        com.kk.taurus.playerbase.render.IRender renderView = getPlayerBase().getRenderView();
        if (renderView == null) {
            return;
        }

        this.pictureScale = scale;

        if (renderView instanceof RenderTextureView) {
            RenderTextureView textureView = (RenderTextureView)renderView;
            Matrix matrix = new Matrix();
            matrix.setScale(pictureScale, pictureScale, textureView.getWidth() / 2f, textureView.getHeight() / 2f);
            textureView.setTransform(matrix);
        }

        if (renderView instanceof RenderSurfaceView) {
            View renderItemView = renderView.getRenderView();
            if (renderItemView != null) {
                ViewParent parent = renderItemView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup parentView = (ViewGroup)parent;
                    parentView.setScaleX(scale);
                    parentView.setScaleY(scale);
                }
            }
        }
    }

    public float getPictureScale() {
        return pictureScale;
    }

    public int getSavedPosition(MusicItemInfo item) {
        return PlayPositionStore.getResumePosition(item);
    }

    public void removeParseListener(@NonNull ParseListener listener) {
        this.parseListeners.remove(listener);
    }

    /**
     * The position is saved before pausing, so a later play of this item resumes here.
     */
    public void pause() {
        saveProgress();
        getPlayerDelegate().pause();
        bandwidthMonitor.stop();
    }

    /**
     * The saved position is cleared before focus is requested, so when focus is refused it stays
     * cleared and playback stays paused.
     */
    public void resume() {
        PlayPositionStore.clearPlayPosition(currentItem);

        boolean hasAudioFocus = requestAudioFocus();
        if (hasAudioFocus) {
            getPlayerDelegate().resume();
            bandwidthMonitor.start();
        }
    }

    public int getRangeStart() {
        return this.rangeStart;
    }

    public void removeNavigationListener(@NonNull PlaybackQueueListener listener) {
        this.navigationListeners.remove(listener);
    }

    /**
     * FILL with ratioScale 1 is how setAspectRatio stores ORIGIN, so it is reported back as
     * ORIGIN.
     */
    public AspectRatio getAspectRatio() {
        AspectRatio aspectRatio = this.getPlayerDelegate().getAspectRatio();
        if (aspectRatio == AspectRatio.AspectRatio_FILL_PARENT && ratioScale == 1) {
            return AspectRatio.AspectRatio_ORIGIN;
        }

        return aspectRatio;
    }

    /**
     * The ratio is saved per item only while full screen is visible, but it is always applied to
     * the delegate.
     */
    public void setAspectRatio(AspectRatio aspectRatio) {
        if (isFullScreenVisible()) {
            PlayPositionStore.saveAspectRatio(currentItem, aspectRatio);
        }

        // 'original' is shown as 'fill' with scale 1
        float scale = 0;
        if (aspectRatio == AspectRatio.AspectRatio_ORIGIN) {
            aspectRatio = AspectRatio.AspectRatio_FILL_PARENT;
            scale = 1;
        }
        this.ratioScale = scale;
        this.getPlayerDelegate().setAspectRatio(aspectRatio, scale);
    }

    public boolean isSurfaceView() {
        com.kk.taurus.playerbase.render.IRender view = getPlayerBase().getRenderView();
        return view instanceof RenderSurfaceView;
    }

    public float[] getTransformMatrix() {
        return getPlayerBase().getTransformMatrix();
    }

    public int getAudioSessionId() {
        return getPlayerDelegate().getAudioSessionId();
    }

    public void selectAudioTrack(AudioTrack track) {
        getPlayerDelegate().selectAudioTrack(track);
    }

    /**
     * Reads the tracks from SubtitleUtils rather than from the delegate, unlike getAudioTrack.
     */
    public List<AudioTrack> getAudioTracks() {
        return SubtitleUtils.loadAudioTracks();
    }

    /**
     * In video mode without list repeat, the auto-play setting decides; every other case advances.
     * A null item never advances.
     */
    public boolean shouldAdvanceAfterCompletion(MusicItemInfo item) {
        if (item == null) {
            return false;
        }
        if (isVideoType() && PlayQueueManager.getInstance().getRepeatMode() != PlayQueueManager.MODE_REPEAT_LIST) {
            return AutoPlaySettings.isAutoPlayEnabled();
        }
        return true;
    }

    public void updateWidget() {
        PlayTimeRecorder.registerPlayListener();
        Intent intent = new Intent();
        intent.setAction("com.galvalia.appwidget.action.APPWIDGET_UPDATE");
        intent.setPackage(Framework.getContext().getPackageName());
        Framework.getContext().sendBroadcast(intent);
    }

    public boolean isCasting() {
        return this.playbackLocation == PlaybackLocation.CAST;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * The speed is stored per item before it is applied, so applyMediaSettings restores it when
     * the item is played again.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        PlayPositionStore.savePlaySpeed(currentItem, speed);
        this.getPlayerDelegate().setSpeed(speed);
    }

    public PlayingVideoInfo getPlayingVideoInfo() {
        return PlayerManager.getInstance().getPlayer().getPlayingVideoInfo();
    }

    public void switchPlayModeSimple(IPlayerDelegate.PlayMode playMode) {
        this.switchPlayMode(playMode, null);
    }

    /**
     * Falls back to the default delegate when no cast delegate is set, when not casting, or when
     * the current item cannot be cast.
     */
    public IPlayerDelegate getPlayerDelegate() {
        if (this.castDelegate != null && playbackLocation == PlaybackLocation.CAST &&
                canCastCurrent()) {
            return castDelegate;
        } else {
            return defaultDelegate;
        }
    }

    public boolean isVideoMode() {
        return playTypeMode == PlayTypeMode.VIDEO;
    }

    public void setCastDelegate(IPlayerDelegate delegate) {
        this.castDelegate = delegate;
    }

    /**
     * When playing locally with inBackground set, it pauses first. Setting currentItem to null
     * makes playInternal treat the replay as a track change, so the item resolves and restarts
     * through the delegate chosen for the new location at the given time.
     */
    public void setPlaybackLocation(PlaybackLocation location, int currentTime) {
        if (inBackground && this.playbackLocation == PlaybackLocation.LOCAL) {
            pause();
        }

        this.playbackLocation = location;

        MusicItemInfo item = currentItem;
        if (item != null && (inBackground || location == PlaybackLocation.CAST)) {
            // reset for play
            currentItem = null;
            playInternal(item, currentTime);
        }
    }

    /**
     * Setting currentItem to null forces a track change, so the source is always resolved again
     * and the engine restarted.
     */
    public void playAt(MusicItemInfo item, int startPosition) {
        this.currentItem = null;
        playInternal(item, startPosition);
    }

    /**
     * A no-op when already in MUSIC mode. Otherwise it replays the current item, and playItem
     * carries the current position over to the new mode.
     */
    public void playMusicMode() {
        if (playTypeMode == PlayTypeMode.MUSIC) {
            return;
        }
        playWithMode(PlayTypeMode.MUSIC, currentItem);
    }

    public void playVideoMode() {
        if (playTypeMode == PlayTypeMode.VIDEO) {
            return;
        }
        playWithMode(PlayTypeMode.VIDEO, currentItem);
    }

    /**
     * The target is clamped at zero. For example, position 3000 with an offset of -10000 seeks to
     * 0, and an offset of 0 does nothing.
     */
    public void seekBy(int offset) {
        if (offset != 0) {
            seekTo(Math.max(0, getCurrentPosition() + offset));
        }
    }

    /**
     * Saves progress right after the seek, so a paused item resumes from the new position.
     */
    public void seekTo(int msc) {
        this.getPlayerDelegate().seekTo(msc);
        this.saveProgress();
    }

    /**
     * The player seeks to the range start as soon as both ends are set, from whichever setter
     * completes the pair.
     */
    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
        if (isRangeValid()) {
            this.seekTo(this.rangeStart);
        }
    }

    public MusicItemInfo skipToNext() {
        this.saveProgress();
        return this.skipNext(false);
    }

    /**
     * Clears the lock that notifyCompleted sets, then advances the queue. In video mode, an item
     * that does not need a YouTube counterpart plays in MUSIC mode. Navigation listeners and a
     * package broadcast follow only when there is a next item.
     */
    public MusicItemInfo skipNext(boolean isUserInitiated) {
        PlaybackGuard.getInstance().setLocked(false);
        MusicItemInfo nextInfo = PlayQueueManager.getInstance().moveNext(isUserInitiated);

        if (nextInfo != null) {
            boolean wasYoutubeVideo = isYoutubeVideo();
            if (isVideoMode() && !needsYoutubeCounterpart(nextInfo)) {
                playWithMode(PlayTypeMode.MUSIC, nextInfo);
            } else {
                playWithCurrentMode(nextInfo);
            }
            ThreadUtils.runOnUiThread(() -> notifyNext(nextInfo, wasYoutubeVideo));

            Intent nextIntent = new Intent("com.torlabex.action.music.next.send");
            nextIntent.setPackage(Framework.getContext().getPackageName());
            Framework.getContext().sendBroadcast(nextIntent);
        }

        return nextInfo;
    }

    public MusicItemInfo skipToPrevious() {
        saveProgress();
        return moveToPrevious(false);
    }

    /**
     * Works like skipNext, but notifyPrevious reads currentItem when it runs on the UI thread
     * rather than capturing the item.
     */
    public MusicItemInfo moveToPrevious(boolean isUserInitiated) {
        PlaybackGuard.getInstance().setLocked(false);
        MusicItemInfo prevInfo = PlayQueueManager.getInstance().movePrevious(isUserInitiated);

        if (prevInfo != null) {
            boolean wasYoutubeVideo = isYoutubeVideo();
            if (isVideoMode() && !needsYoutubeCounterpart(prevInfo)) {
                playWithMode(PlayTypeMode.MUSIC, prevInfo);
            } else {
                playWithCurrentMode(prevInfo);
            }
            ThreadUtils.runOnUiThread(() -> notifyPrevious(wasYoutubeVideo));

            Intent previousIntent = new Intent("com.torlabex.action.music.previous.send");
            previousIntent.setPackage(Framework.getContext().getPackageName());
            Framework.getContext().sendBroadcast(previousIntent);
        }

        return prevInfo;
    }

    public int getRangeEnd() {
        return this.rangeEnd;
    }

    public PlayTypeMode getPlayTypeMode() {
        return this.playTypeMode;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
        if (isRangeValid()) {
            this.seekTo(this.rangeStart);
        }
    }

    /**
     * Combines the .iso check with a per-item flag stored in PlayPositionStore.
     */
    public boolean isNotPlayable(MusicItemInfo item) {
        return isIsoFile(item) || PlayPositionStore.isExoPlayFailed(item);
    }

    public SourceInfo getSourceInfo() {
        return currentItem == null ? null : currentItem.getSourceInfo();
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return SubtitleUtils.loadSubtitleTracks();
    }

    public MusicItemInfo getCurrentItem() {
        return currentItem;
    }

    public void releaseWindows() {
        PicInPicManager.getInstance().hide();
        PlayerWindowManager.getInstance().dismiss();
    }

    public AudioTrack getAudioTrack() {
        return getPlayerDelegate().getAudioTrack();
    }

    public int getDuration() {
        return getPlayerDelegate().getDuration();
    }

    /**
     * Enabling subtitles reapplies the item's saved aspect ratio, and every call posts
     * SubtitleStyleChangedEvent.
     */
    public void setSubtitleEnabled(boolean isEnabled) {
        subtitleEnabled = isEnabled;
        if (isEnabled) {
            setAspectRatio(PlayPositionStore.getAspectRatio(currentItem));
        }
        EventBus.getDefault().post(new SubtitleStyleChangedEvent());
    }

    public int getCurrentPosition() {
        return getPlayerDelegate().getCurrentPosition();
    }

    public VideoPlayer getPlayerBase() {
        return PlayerManager.getInstance().getPlayer();
    }

    public void setPlayerEngine(int playerEngine) {
        getPlayerBase().setEngine(playerEngine);
    }

    /**
     * Runs 3000 ms after the event that schedules it in onPlayerEvent, and resets the outro state
     * of whatever item is current at that moment.
     */
    private void onSkipOutroTimeout() {
        OutroSkipHelper.reset(currentItem);
    }

    /**
     * Runs inside a TaskExecutor task, so loadCover runs in that task before the service is
     * started or updated.
     */
    private void prepareNotification() {
        if (currentItem == null) {
            return;
        }

        updateDuration();

        NFCoverBitmapUtil.loadCover(context, currentItem);
        startBackgroundService(context);
    }

    /**
     * For a YouTube video, nothing happens when the review config is on and YouTube background
     * play is off. A running service with notification permission gets an update broadcast;
     * otherwise the service is started.
     */
    private void startBackgroundService(Context context) {
        if (isYoutubeVideo() && Framework.getConfig().isReview() && !Framework.getConfig().supportYTPlayBackground()) {
            return;
        }

        if (ThreadUtils.isServiceRunning(context, PlayBackgroundService.class.getName())) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.torlabex.action.PlayBack.notification.update");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Throwable ignore) {
                }
                return;
            }
        }

        Bundle bundle = new Bundle();
        ServiceLauncher.getInstance().startService(PlayBackgroundService.class.getName(), bundle);
    }

    /**
     * Prefers the YouTube player's quality levels, without duplicates, and returns them without
     * AUTO. Otherwise it reads the "resolution" list from the source's extra data and appends AUTO
     * last.
     */
    private @NonNull
    List<Resolution> buildQualityResolutions() {
        List<Resolution> resolutions = new ArrayList<>();
        QualityLevel[] playQualityLevels = YoutubeMediaPlayer.get().getSupportPlayQualityLevel();
        if (playQualityLevels != null && playQualityLevels.length > 0) {
            for (QualityLevel level : playQualityLevels) {
                Resolution resolution = QualityMapper.toResolution(level);
                if (!resolutions.contains(resolution)) {
                    resolutions.add(resolution);
                }
            }
            return resolutions;
        }

        SourceInfo sourceInfo = currentItem.getSourceInfo();
        if (sourceInfo != null && sourceInfo.mExtraData.containsKey("resolution")) {
            List<String> list = (List<String>) sourceInfo.mExtraData.get("resolution");
            for (String res : list) {
                Resolution resolution = Resolution.parseResolution(res);
                if (resolution != null && !resolutions.contains(resolution)) {
                    resolutions.add(resolution);
                }
            }
            SLogger.d("Support resolution list, value:" + list.toString());
        }
        resolutions.add(Resolution.AUTO);
        return resolutions;
    }

    /**
     * Keeps the video formats, falling back to all formats when only audio exists. Sorting then
     * reversing gives descending natural order, and duplicate resolutions are kept.
     */
    private @NonNull
    List<Resolution> buildFormatResolutions() {
        List<MediaFormat> formats = new ArrayList<>();
        if (currentItem != null && currentItem.getSourceInfo() != null) {
            for (MediaFormat format : currentItem.getSourceInfo().getAllMediaFormat()) {
                if (!format.isOnlyAudio()) {
                    formats.add(format);
                }
            }
            if (CollectionUtils.isEmpty(formats)) {
                for (MediaFormat format : currentItem.getSourceInfo().getAllMediaFormat()) {
                    formats.add(format);
                }
            }
        }

        Collections.sort(formats);
        Collections.reverse(formats);

        List<Resolution> resolutions = new ArrayList<>();
        for (MediaFormat format : formats) {
            resolutions.add(format.resolution);
        }
        return resolutions;
    }

    public boolean isCurrentlyPlayingVideo() {
        return isYoutubePlayer() && YoutubeMediaPlayer.get().isPlaying();
    }

    /**
     * Local files can always be cast; any other item can be cast unless it is a YouTube-site item.
     */
    public boolean canCastCurrent() {
        if (currentItem == null) {
            return false;
        }

        if (currentItem.isLocalFile()) {
            return true;
        }

        return !currentItem.isYoutubeSite();
    }

    void dispatchAudioFocus(int focusChange) {
        ThreadUtils.runOnUiThread(() -> notifyAudioFocusChange(focusChange));
    }

    /**
     * Saves progress before stopping, so the position survives the engine switch. The stop
     * broadcast goes out with currentItem still set.
     */
    public void stopForSwitch() {
        saveProgress();
        getPlayerDelegate().stop();
        sendStopBroadcast(currentItem);
        bandwidthMonitor.stop();
    }

    /**
     * Before the play listeners run, a YouTube video reapplies the subtitle visibility stored in
     * the YouTube player.
     */
    private void notifyPlay(MusicItemInfo item) {
        if (isYoutubePlayer() && isVideoType()) {
            YoutubeMediaPlayer.get().setSubtitleVisible(YoutubeMediaPlayer.get().isShowSubtitle());
        }
        for (PlaybackStateListener listener : playerListeners) {
            listener.onPlay(item);
        }
    }

    /**
     * Locks the guard before the listeners run and then advances with skipNext(true), which clears
     * the lock. shouldNext is computed once, so every listener sees the same decision.
     */
    private void notifyCompleted() {
        PlaybackGuard.getInstance().setLocked(true);
        boolean shouldNext = shouldAdvanceAfterCompletion(currentItem);
        for (PlaybackStateListener listener : playerListeners) {
            listener.onPlayCompleted(currentItem, shouldNext);
        }
        if (shouldNext) {
            skipNext(true);
        }
    }

    private void notifyPause(MusicItemInfo item) {
        for (PlaybackStateListener listener : playerListeners) {
            listener.onPause(item);
        }
    }

    private void notifyClose() {
        for (PlaybackStateListener listener : playerListeners) {
            listener.onClose();
        }
    }

    private void notifyNext(MusicItemInfo item, boolean wasYoutubeVideo) {
        for (PlaybackQueueListener listener : navigationListeners) {
            listener.onPlayNext(item, wasYoutubeVideo);
        }
    }

    private void notifyPrevious(boolean wasYoutubeVideo) {
        for (PlaybackQueueListener listener : navigationListeners) {
            listener.onPlayPrevious(currentItem, wasYoutubeVideo);
        }
    }

    /**
     * playerListeners holds PlaybackStateListener instances but is iterated as
     * PlayerEventListener, so that type extends it. The error and loading notifiers below rely on
     * the same relationship.
     */
    private void notifyProgress(@NonNull BaseSourceInfo item, int currentTime, int duration, int percent) {
        for (PlayerEventListener listener : playerListeners) {
            listener.onPlayProgress(item, currentTime, duration, percent);
        }
    }

    private void notifyError(int code) {
        for (PlayerEventListener listener : playerListeners) {
            listener.onErrorEvent(code);
        }
    }

    private void notifyLoadingChanged(boolean isLoading) {
        for (PlayerEventListener listener : playerListeners) {
            listener.onLoadingStatusChanged(isLoading);
        }
    }

    private void notifyStop(MusicItemInfo item) {
        for (PlaybackStateListener listener : playerListeners) {
            listener.onStop(item);
        }
    }

    private void notifyParseFail(MusicItemInfo item, PlayParseException e) {
        for (ParseListener listener : parseListeners) {
            listener.onParseFail(item, e.getErrorCode());
        }
    }

    private void notifyParseStart(MusicItemInfo item) {
        for (ParseListener listener : parseListeners) {
            listener.onParseStart(item);
        }
    }

    private void notifyAudioFocusChange(int focusChange) {
        for (PlaybackStateListener listener : playerListeners) {
            listener.onAudioFocusChange(focusChange);
        }
    }

    /**
     * Prefers ytVideoId and falls back to the track name, so an item's subtitle file name changes
     * once it gains a YouTube id.
     */
    private static String getTrackKey(MusicItemInfo item) {
        return TextUtils.isEmpty(item.ytVideoId) ? item.getTrack() : item.ytVideoId;
    }

    private static String getUrlScheme(String url) {
        try {
            int index = url.indexOf(":");
            if (index > 0) {
                return url.substring(0, index).toLowerCase();
            }
        } catch (Exception exception) {
            // ignore
        }

        return null;
    }

    /**
     * Does nothing unless something is playing, so a paused item keeps its current notification.
     */
    public void refreshNotification() {
        if (!isPlaying()) {
            return;
        }
        updateForegroundNotification();
    }

    /**
     * Ignored when there is no current item. The first switch sets only the loading flag. The stop
     * and pause codes return early, after which only the position-update code -99019 reaches the
     * progress handling.
     */
    @Override
    public void onPlayerEvent(int what, Bundle bundle) {
        if (currentItem == null) {
            return;
        }

        switch (what) {
            // Schedules the outro reset 3000 ms later and then falls through to the loading-off
            // codes.
            case -99015:
                ThreadUtils.postDelayed(() -> onSkipOutroTimeout(), 3000L);
                // fall through
            case -99052:
            case -99018:
            case -99016:
            case -99014:
            case -99011:
            case -99007:
                setLoading(false);
                break;
            case -99050:
            case -99013:
            case -99010:
            case -99001:
                setLoading(true);
                break;
            default:
                break;
        }

        // Sends the stop broadcast and returns before the second switch and the progress handling
        // run.
        if (what == -99009) {
            sendStopBroadcast(getCurrentItem());
            inBackground = false;
            return;
        }

        // -99007 and -99016 were already handled by the loading switch above; here -99007 also
        // stops and returns, while -99016 triggers completion.
        switch (what) {
            case -99017:
                updateVideoResolution(bundle.getInt("int_arg1"), bundle.getInt("int_arg2"));
                break;
            case -99016:
                handleCompletion();
                break;
            case -99005:
                sendPauseBroadcast(getCurrentItem());
                inBackground = false;
                return;
            case -99007:
                sendStopBroadcast(getCurrentItem());
                inBackground = false;
                return;
            case -99006:
            case -99004:
                sendPlayBroadcast(getCurrentItem());
                inBackground = true;
                break;
            default:
                break;
        }

        // position update
        if (what == -99019 && bundle != null) {
            // While casting, only position updates that carry isFromCasting are handled, so local
            // engine updates do not reach listeners.
            boolean isFromCasting = bundle.getBoolean("isFromCasting");
            if (!isFromCasting && isCasting()) {
                return;
            }

            int currentPosition = bundle.getInt("int_arg1"); //current play position
            int duration = bundle.getInt("int_arg2"); //get video duration

            int percent = bundle.getInt("int_arg3");
            // A buffer percentage of 0 in the bundle is replaced by the delegate's own value.
            if (percent == 0) {
                percent = getPlayerDelegate().getBufferPercentage();
            }

            // A missing duration is stored, in memory and asynchronously in the database, only for
            // media longer than 30 minutes. For example, 2700000 ms is formatted from 2700
            // seconds.
            if (currentItem.getDurationOfMilliseconds() == 0 && duration > 30 * 60 * 1000) {
                currentItem.duration = TimeFormatter.format(duration / 1000);

                ContentValues values = new ContentValues();
                values.put("duration", currentItem.duration);
                values.put("duration_ms", duration);
                MusicDbHelper.updateMusicInfoAsync(Framework.getContext(), currentItem.sourceWebsiteUrl, values);
            }

            // Updates with both position and duration at or below zero are dropped before any
            // progress is reported.
            if (currentPosition <= 0 && duration <= 0) {
                return;
            }

            // Repeated positions and updates that arrive while not playing are dropped, so
            // progress and outro checks run only during active playback.
            if (lastPosition == currentPosition || !isPlaying()) {
                return;
            }

            onPlayProgress(currentItem, currentPosition, duration, percent);
            lastPosition = currentPosition;

            if (Framework.getTmdbService() != null) {
                int outroTime = PlayPositionStore.getOutroTime(Framework.getContext(), currentItem);
                // With an outro time set, reaching it completes the item early through
                // handleCompletion, which may advance the queue.
                if (outroTime > 0 && currentPosition >= outroTime) {
                    handleCompletion();
                    SLogger.d("auto skip outro, title: " + currentItem.getTrack());
                    return;
                }
            }
        }
    }
}
