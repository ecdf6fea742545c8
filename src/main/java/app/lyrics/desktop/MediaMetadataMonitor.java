/*
 * Tracks the media session that is currently playing and turns its metadata into Metadata objects
 * for listeners. initSessionMonitor registers an active-sessions listener; each change posts
 * message 201 to a private HandlerThread, which runs bindActiveController to move
 * controllerCallback onto the first playing controller. Callback events and binding schedule
 * readControllerMetadata 200 ms later via ThreadUtils; it filters short and non-song durations,
 * builds a Metadata and passes it to dispatchMetadata, which drops ad keywords, stores the result
 * in currentMetadata, notifies listeners when something changed, and arms or clears the 30-second
 * idle message 200. Two default listeners refresh the lyric notification and the desktop lyric
 * window.
 */
package app.lyrics.desktop;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.util.MusicUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.util.ArtworkCacheUtil;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.notification.ProtectedNotificationListenerService;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import config.MusixmatchConfig;
import network.NetworkChecker;
import status.FakeStatusChecker;
import app.resources.ArrayIds;

/**
 * Lazily created singleton whose constructor starts its own HandlerThread; the session state below
 * is shared by the handler thread, the controller callback and tasks posted through ThreadUtils
 * and TaskExecutor.
 */
public class MediaMetadataMonitor {

    /**
     * Receives each forwarded Metadata with one flag telling whether the track data differs from
     * the previous update and one telling whether the play state differs.
     */
    public interface MetadataListener {
        void onMetadataChanged(Metadata metadata, boolean isMetadataChanged, boolean isStatusChanged);
    }

    private static volatile MediaMetadataMonitor instance;
    private volatile Looper looper;
    private volatile MonitorHandler handler;

    /**
     * Copy-on-write so listeners can be added or removed while notifyListeners is iterating.
     */
    private List<MediaMetadataMonitor.MetadataListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Controller that currently carries controllerCallback; only bindActiveController replaces it,
     * and only with a playing controller, so it can still point at a session that has since
     * paused.
     */
    private MediaController activeController;
    /**
     * Last dispatched or externally supplied Metadata; the idle message 200 clears it once
     * playback has stayed stopped.
     */
    private Metadata currentMetadata;
    /**
     * Set after the active-sessions listener is added so initSessionMonitor does not add it twice;
     * reset when permission or the config check fails.
     */
    private boolean registered;

    private MediaController.Callback controllerCallback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);

            if (metadata == null) {
                return;
            }
            // Reads the activeController field at event time; null for the play flag lets the
            // delayed read take the state from the controller's PlaybackState.
            readMetadataDelayed(Framework.getContext(), activeController, null);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            if (state == null || activeController == null || isExcludedController(activeController)) {
                return;
            }

            // Paused or stopped hides the desktop lyrics at once; the read still goes ahead so
            // dispatchMetadata can start the idle countdown.
            if (state.getState() == PlaybackState.STATE_PAUSED || state.getState() == PlaybackState.STATE_STOPPED) {
                DesktopLyricManager.getInstance().postHideLyrics();
            }
            // The flag passed here overrides the state the delayed read would fetch, e.g.
            // BUFFERING is passed as false.
            readMetadataDelayed(Framework.getContext(), activeController, state.getState() == PlaybackState.STATE_PLAYING);
        }
    };

    /**
     * Sessions from these packages, and any package containing ".chrome" or "firefox", are ignored
     * by isExcludedController; the last entries are built at runtime by
     * StringHelper.buildPackageName.
     */
    private static final List excludedPackages = Arrays.asList(new String[]{
            "au.com.shiftyjelly.pocketcasts",
            "com.bambuna.podcastaddict",
            "sanity.freeaudiobooks",
            "com.audible.application",
            "sanity.podcast.freak",
            "com.samsung.android.video",
            "tv.twitch.android.app",
            "tv.molotov.app",
            "com.netflix.mediaclient",
            "com.android.server.telecom",
            "tunein.player",
            "radiotime.player",
            StringHelper.buildPackageName("galvalia"),
            StringHelper.buildPackageName("okdownload"),
            StringHelper.buildPackageName("music"),
            StringHelper.buildPackageName("imusic"),
            StringHelper.buildPackageName("kmusic")
    });

    /**
     * Runs on the monitor's HandlerThread; what 200 is the idle check armed by scheduleIdleCheck
     * and 201 is the debounced rebind requested by scheduleSessionCheck.
     */
    private final class MonitorHandler extends Handler {

        public MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // 200: still paused after the idle delay
            if (message.what == 200 && !MusicUtils.isMusicPlaying(Framework.getContext())) {
                // State is cleared only if the system still reports no music when the 30-second
                // delay expires, so a player that resumed keeps its metadata and notification.
                currentMetadata = null;
                LyricNotificationHelper.cancelNotification(Framework.getContext());
            }

            // 201: active sessions changed, rebind the playing controller
            if (message.what == 201) {
                bindActiveController(Framework.getContext());
            }
        }
    }

    /**
     * getLooper blocks until the new thread has prepared its looper, so the handler can be built
     * right after start; the default listeners registered here come first in the listener list.
     */
    private MediaMetadataMonitor() {
        HandlerThread thread = new HandlerThread("MediaMetadataMonitor");
        thread.start();
        looper = thread.getLooper();
        handler = new MonitorHandler(looper);
        registerDefaultListeners();
    }

    private void registerDefaultListeners() {
        addListener((metadata, isMetadataChanged, isStatusChanged) ->
                updateWidget(metadata, isMetadataChanged, isStatusChanged));

        addListener((metadata, isMetadataChanged, isStatusChanged) ->
                scheduleReset(metadata, isMetadataChanged, isStatusChanged));
    }

    /**
     * Refreshes the notification whenever either flag is set; calls caused only by a position jump
     * carry both flags false and are skipped.
     */
    private static void updateWidget(Metadata metadata, boolean isMetadataChanged, boolean isStatusChanged) {
        if (isMetadataChanged || isStatusChanged) {
            LyricNotificationHelper.updateNotification(Framework.getContext());
        }
    }

    /**
     * The flags are not consulted: the window refresh is posted through ThreadUtils only when
     * overlay permission, system playback and DesktopLyricManager.canShowLyrics all pass.
     */
    private static void scheduleReset(Metadata metadata, boolean isMetadataChanged, boolean isStatusChanged) {
        if (!NetworkChecker.hasOverlayPermission(Framework.getContext())) {
            return;
        }

        if (!MusicUtils.isMusicPlaying(Framework.getContext())) {
            return;
        }

        if (!DesktopLyricManager.getInstance().canShowLyrics(Framework.getContext())) {
            return;
        }

        ThreadUtils.post(() -> resetPlayerService());
    }

    private static void resetPlayerService() {
        DesktopLyricManager.getInstance().refreshAfterPause();
    }

    /**
     * Runs on TaskExecutor; after a successful save it re-notifies with currentMetadata, which may
     * already be a newer track, and both flags true so listeners redraw with the artwork.
     */
    private void cacheArtwork(String track, String artist, Bitmap bitmap) {
        boolean success = ArtworkCacheUtil.saveArtwork(track, artist, bitmap);
        if (success && activeController != null && activeController.getPlaybackState() != null) {
            notifyListeners(currentMetadata, true, true);
        }
    }

    /**
     * Tries album art, then art, then the display icon; any exception, such as a missing
     * controller or metadata, leaves the bitmap null, and that null is still handed to
     * cacheArtwork.
     */
    private void loadArtwork(String track, String artist) {
        Bitmap bitmap = null;
        try {
            MediaMetadata metadata = activeController.getMetadata();
            bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (bitmap == null) {
                bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
            }
            if (bitmap == null) {
                bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON);
            }
        } catch (Exception ignored) {
        }

        Bitmap bmp = bitmap;
        TaskExecutor.execute(() -> cacheArtwork(track, artist, bmp));
    }

    private void notifyListeners(Metadata metadata, boolean isMetadataChanged, boolean isStatusChanged) {
        // Nothing is sent for null metadata, so a cacheArtwork call before the first dispatch
        // reaches no listener.
        if (!CollectionUtils.isEmpty(listeners) && metadata != null) {
            for (MetadataListener listener : listeners) {
                listener.onMetadataChanged(metadata, isMetadataChanged, isStatusChanged);
            }
        }
    }

    /**
     * True only for a known nonzero duration outside one to six minutes: 45,000 ms or 400,000 ms
     * gives true, while 200,000 ms or a missing duration gives false.
     */
    public static boolean isNonSongDuration(MediaMetadata metadata) {
        if (metadata == null) {
            return false;
        }

        int duration = metadata.containsKey(MediaMetadata.METADATA_KEY_DURATION) ? (int) metadata.getLong(MediaMetadata.METADATA_KEY_DURATION) : 0;
        return duration != 0 && (duration > 360000 || duration < 60000);
    }

    /**
     * Removing before sending restarts the 30-second countdown instead of stacking messages, so
     * repeated pauses lead to one idle check 30 s after the last one.
     */
    private void scheduleIdleCheck() {
        handler.removeMessages(200);
        handler.sendEmptyMessageDelayed(200, 30000);
        DesktopLyricManager.getInstance().postHideLyrics();
    }

    /**
     * Artwork is read one second after the text metadata, from whichever controller is active at
     * that moment.
     */
    private void loadArtworkDelayed(String track, String artist) {
        ThreadUtils.postDelayed(() -> loadArtwork(track, artist), 1000);
    }

    /**
     * Case-insensitive whole-string comparison of track and artist against the ad_keywords array
     * resource; a keyword that only appears inside a longer title does not match.
     */
    private boolean isAdMetadata(Metadata metadata) {
        for (String keyword : Framework.getContext().getResources().getStringArray(ArrayIds.ad_keywords)) {
            if (keyword.equalsIgnoreCase(metadata.track) || keyword.equalsIgnoreCase(metadata.artist)) {
                return true;
            }
        }

        return false;
    }

    private void dispatchMetadata(Metadata metadata) {
        if (isAdMetadata(metadata)) {
            SLogger.w("Ignore metadata, maybe is AD, track: " + metadata.track + ", artist: " + metadata.artist);
            return;
        }

        // Track changes rely on Metadata.equals; the play flag is compared separately so a pause
        // with identical track data still counts as a status change.
        boolean isMetadataChanged = currentMetadata == null || !currentMetadata.equals(metadata);
        boolean isPlayStatusChanged = currentMetadata == null || currentMetadata.isPlaying != metadata.isPlaying;

        // With no previous metadata the interval is the raw position, so a first update at 3,000
        // ms counts as a 3,000 ms jump.
        long intervalMs = metadata.position;
        if (currentMetadata != null) {
            intervalMs = metadata.position - currentMetadata.position;
        }

        SLogger.d("broadcast metadata changed, track: " + metadata.track + ", playStatus: " + metadata.isPlaying
                + ", isMetadataChanged: " + isMetadataChanged + ", isPlayStatusChanged: " + isPlayStatusChanged
         + " sysStatus: " + MusicUtils.isMusicPlaying(Framework.getContext()));
        // Stored before any notification and even when no listener is called, so the next update
        // is compared against this one.
        currentMetadata = metadata;
        // A playing update with neither flag set is still forwarded when the position moved more
        // than 2 s, e.g. from 10,000 to 15,000 ms after a seek; updates that are not playing never
        // reach listeners from here.
        if (metadata.isPlaying && (isMetadataChanged || isPlayStatusChanged || intervalMs > 2000)) {
            notifyListeners(metadata, isMetadataChanged, isPlayStatusChanged);
        }

        if (!metadata.isPlaying) {
            scheduleIdleCheck();    // 长时间pause，去掉通知栏
        } else {
            // Playing cancels a pending idle check so the notification is not removed while music
            // continues.
            handler.removeMessages(200);
        }
    }

    /**
     * Arrays of length one carry the controller and the optional play flag into the posted lambda;
     * a null flag is filled in from the PlaybackState.
     */
    private void readControllerMetadata(MediaController[] controllers, Boolean[] playings, Context context) {
        MediaMetadata metaData = controllers[0].getMetadata();
        PlaybackState playBackState = controllers[0].getPlaybackState();
        if (metaData == null) {
            SLogger.e("cannot find metadata");
            return;
        }

        String artistName = null;
        if (metaData.containsKey(MediaMetadata.METADATA_KEY_ARTIST)) {
            artistName = metaData.getString(MediaMetadata.METADATA_KEY_ARTIST);
        }
        // Album artist is used only when the artist key is absent or its value is empty.
        if (TextUtils.isEmpty(artistName) && metaData.containsKey(MediaMetadata.METADATA_KEY_ALBUM_ARTIST)) {
            artistName = metaData.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
        }

        String trackName = null;
        if (metaData.containsKey(MediaMetadata.METADATA_KEY_TITLE)) {
            trackName = metaData.getString(MediaMetadata.METADATA_KEY_TITLE);
        }

        int duration = metaData.containsKey(MediaMetadata.METADATA_KEY_DURATION) ? (int) metaData.getLong(MediaMetadata.METADATA_KEY_DURATION) : 0;
        // Position stays -1 when the track has no duration or the session has no playback state.
        long position = -1;
        if (duration != 0 && playBackState != null) {
            position = playBackState.getPosition();
        }
        playings[0] = playings[0] == null
                ? (playBackState != null && playBackState.getState() == PlaybackState.STATE_PLAYING)
                : playings[0];

        // short tracks are treated as advertisements
        if (duration != 0 && duration < 50000) {
            // The previous metadata, not the new track, is marked with source type 3 and the
            // window refreshed; nothing is dispatched, so listeners keep the last track.
            if (currentMetadata != null) {
                currentMetadata.sourceType = 3;
            }
            DesktopLyricManager.getInstance().refreshWindow();
            SLogger.d("play AD, stopMediaMetadataService");
            return;
        }

        // Only durations of 0 or at least 50 s reach this check, so it catches 50 to 60 s and
        // anything over six minutes, marks the previous metadata with type 2 and cancels the
        // notification.
        if (isNonSongDuration(metaData)) {
            if (currentMetadata != null) {
                currentMetadata.sourceType = 2;
            }
            LyricNotificationHelper.cancelNotification(context);
            SLogger.d("not music play, stopMediaMetadataService");
            return;
        }

        String isrc = null;
        if (metaData.containsKey(MediaMetadata.METADATA_KEY_MEDIA_ID)) {
            String id = metaData.getString(MediaMetadata.METADATA_KEY_MEDIA_ID);
            if (!TextUtils.isEmpty(id)) {
                // Only media IDs starting with ISRC_ yield an ISRC, and replace strips every
                // occurrence of that prefix.
                if (id.startsWith("ISRC_")) {
                    isrc = id.replace("ISRC_", "");
                }
            }
        }

        final Metadata metadata = new Metadata();
        metadata.isrc = isrc;
        metadata.artist = artistName;
        metadata.track = trackName;
        metadata.duration = duration;
        // Narrowed to int, keeping -1 for an unknown position.
        metadata.position = (int) position;
        metadata.timestamp = SystemClock.elapsedRealtime();
        metadata.isPlaying = playings[0];
        metadata.player = controllers[0].getPackageName();

        SLogger.d("get media metadata, track: " + trackName + ", artist: " + artistName + ", playing: " + playings[0] + ", duration: " + duration + ", position: " + position +", isrc: " + isrc);

        dispatchMetadata(metadata);

        // save image of ArtWorks
        if (!Framework.getContext().getPackageName().equals(metadata.player)) {
            // Artwork is fetched only for other apps' sessions; sessions from this app's own
            // package are skipped.
            loadArtworkDelayed(trackName, artistName);
        }
    }

    /**
     * Browser fragments match as substrings and the list matches exact names; a null package is
     * never excluded.
     */
    private boolean isExcludedController(MediaController controller) {
        String packageName = controller.getPackageName();
        return packageName != null && (packageName.contains(".chrome") || packageName.contains("firefox")
                || excludedPackages.contains(packageName));
    }

    /**
     * Null or excluded controllers are dropped; otherwise the read runs 200 ms later against the
     * controller passed in here, even if activeController changes meanwhile.
     */
    private void readMetadataDelayed(Context context, MediaController activeController, Boolean isPlaying) {
        if (activeController == null || isExcludedController(activeController)) {
            return;
        }

        final MediaController[] controllers = new MediaController[]{activeController};
        final Boolean[] playings = new Boolean[]{ isPlaying };
        ThreadUtils.postDelayed(() -> readControllerMetadata(controllers, playings, context), 200);
    }

    /**
     * The changed list is ignored; every change only restarts the 500 ms debounce, and the rebind
     * queries the sessions again.
     */
    private static void onActiveSessionsChanged(Context context, List controllers) {
        MediaMetadataMonitor.getInstance().scheduleSessionCheck(context);
    }

    /**
     * When no session is playing the current controller keeps its callback and is re-read; the
     * early return happens only if no controller was ever bound.
     */
    private void bindActiveController(Context context) {
        try {
            MediaController controller = obtainActiveMediaController(context);

            if (controller != null) {
                if (activeController != null) {
                    // Unregistering first keeps controllerCallback attached to one controller at a
                    // time.
                    activeController.unregisterCallback(controllerCallback);
                }

                activeController = controller;
                activeController.registerCallback(controllerCallback);
                SLogger.d("MediaMetadataMonitor - registerCallback - " + activeController.getPackageName());
            }

            if (activeController == null) {
                SLogger.e("MediaMetadataMonitor - ActiveMediaController is null");
                return;
            }

            SLogger.d("MediaMetadataMonitor - active media controller, name: " + activeController.getPackageName());

            readMetadataDelayed(context, activeController, null);
        } catch (Throwable e) {
            SLogger.e("MediaMetadataMonitor - doRegisterActiveSessionCallback error", e);
        }
    }

    /**
     * Double-checked locking on the volatile field; the first call also starts the handler thread.
     */
    public static MediaMetadataMonitor getInstance() {
        if (instance == null) {
            synchronized (MediaMetadataMonitor.class) {
                if (instance == null) {
                    instance = new MediaMetadataMonitor();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the first session whose PlaybackState is PLAYING, or null if none is playing, the
     * list is empty, or the lookup throws, for instance without notification-listener access.
     */
    public MediaController obtainActiveMediaController(Context context) {
        try {
            MediaSessionManager sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            ComponentName componentName = new ComponentName(context, ProtectedNotificationListenerService.class);
            List<MediaController> controllers = sessionManager.getActiveSessions(componentName);
            if (CollectionUtils.isEmpty(controllers)) {
                return null;
            }

            for (MediaController controller : controllers) {
                if (controller.getPlaybackState() == null
                        || controller.getPlaybackState().getState() != PlaybackState.STATE_PLAYING) {
                    continue;
                }
                return controller;
            }
        } catch (Throwable e) {
            SLogger.e("obtainActiveMediaController error", e);
        }
        return null;
    }

    /**
     * Lets callers supply metadata directly; listeners get it with both flags true only when
     * playing and Metadata.isMusic, otherwise the idle countdown restarts and the desktop lyrics
     * are hidden.
     */
    public void updateMetadata(Metadata metadata, boolean isPlaying) {
        currentMetadata = metadata;

        if (isPlaying && metadata.isMusic()) {
            notifyListeners(metadata, true, true);
        } else {
            scheduleIdleCheck();
        }
    }

    /**
     * Debounces rebinding: a burst of session changes within 500 ms results in one
     * bindActiveController call on the handler thread.
     */
    public void scheduleSessionCheck(Context context) {
        handler.removeMessages(201);
        handler.sendEmptyMessageDelayed(201, 500);
    }

    public void removeListener(MetadataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Repeated adds of an equal listener are ignored.
     */
    public void addListener(MetadataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Permission and config failures clear registered, an existing registration returns early, and
     * a missing playing session or a non-song duration returns without registering so a later call
     * can retry.
     */
    public void initSessionMonitor(Context context) {
        if (!FakeStatusChecker.isGranted(context)) {
            registered = false;
            return;
        }

        if (!MusixmatchConfig.isEnabled(context)) {
            registered = false;
            return;
        }

        if (registered) {
            return;
        }

        MediaController controller = MediaMetadataMonitor.getInstance().obtainActiveMediaController(context);
        if (controller == null || isNonSongDuration(controller.getMetadata())) {
            return;
        }

        try {
            MediaSessionManager sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            final ComponentName componentName = new ComponentName(context, ProtectedNotificationListenerService.class);
            sessionManager.addOnActiveSessionsChangedListener(list -> {
                onActiveSessionsChanged(context, list);
            }, componentName);

            // Triggers an initial bind 500 ms later instead of waiting for the first session
            // change.
            scheduleSessionCheck(context);
            registered = true;
        } catch (Throwable e) {
            SLogger.e("init metadata monitor error", e);
        }
    }

    public MediaController getMediaController() {
        return activeController;
    }

    /**
     * Same lookup order as loadArtwork, read synchronously from the bound controller; null when
     * nothing is bound, the metadata is missing or it has no bitmap.
     */
    public Bitmap getArtwork() {
        if (activeController == null) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            MediaMetadata metadata = activeController.getMetadata();
            bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (bitmap == null) {
                bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
            }
            if (bitmap == null) {
                bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON);
            }
        } catch (Exception ignored) {
        }

        return bitmap;
    }

    /**
     * Returns the last stored value, which may describe a paused track until the idle check clears
     * it.
     */
    public Metadata getCurrentMetadata() {
        return currentMetadata;
    }
}
