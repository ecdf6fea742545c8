package app.cast2;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.mpplay.play.cast.CastOptionsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test stand-in for one Cast device on the local network, in place of the Play services module
 * that the Cast framework loads (not present under Robolectric). Register both shadows with
 * {@code @Config(shadows = {LocalCastDevice.PlayServices.class, LocalCastDevice.Cast.class})}.
 * The device shows up as a media route of the app's receiver id; selecting the route starts a
 * session, and its media client plays what it is loaded with: it reads the media from the address
 * it gets (a 2xx answer plays, anything else stops with an error) and keeps the volume, mute and
 * active tracks it is sent.
 */
public final class LocalCastDevice {
    public static final String NAME = "Living Room TV";
    private static CastContext castContext;
    private static LocalSessionManager sessionManager;
    private static LocalMediaClient mediaClient;
    private static CastOptions options;

    private LocalCastDevice() {
    }

    /** The device's media player: what it was loaded with and what it was sent since. */
    public static LocalMediaClient player() {
        return mediaClient;
    }

    /** Play services answer available. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The Cast context: the app's options, the device's route and its session manager. */
    @Implements(CastContext.class)
    public static class Cast {
        @Implementation
        protected static CastContext getSharedInstance(Context context) {
            if (castContext == null) {
                Context app = context.getApplicationContext();
                options = new CastOptionsProvider().getCastOptions(app);
                castContext = ReflectionHelpers.callConstructor(CastContext.class,
                        ClassParameter.from(Context.class, app), ClassParameter.from(CastOptions.class, options),
                        ClassParameter.from(List.class, null),
                        ClassParameter.from(com.google.android.gms.internal.cast.zzbd.class, null),
                        ClassParameter.from(com.google.android.gms.cast.internal.zzn.class, null));
                sessionManager = new LocalSessionManager(app);
                MediaRouter.getInstance(app).addProvider(new RouteProvider(app));
            }
            return castContext;
        }

        /** The framework's own set-up (the Play services module) is not run. */
        @Implementation
        protected void __constructor__(Context context, CastOptions castOptions, List providers,
                                       com.google.android.gms.internal.cast.zzbd router,
                                       com.google.android.gms.cast.internal.zzn api) {
        }

        @Implementation
        protected SessionManager getSessionManager() {
            return sessionManager;
        }

        @Implementation
        protected CastOptions getCastOptions() {
            return options;
        }

        @Implementation
        protected MediaRouteSelector getMergedSelector() {
            return new MediaRouteSelector.Builder().addControlCategory(category()).build();
        }

        @Implementation
        protected int getCastState() {
            return sessionManager.session != null ? CastState.CONNECTED : CastState.NOT_CONNECTED;
        }

        @Resetter
        public static void reset() {
            castContext = null;
            sessionManager = null;
            mediaClient = null;
            options = null;
        }
    }

    private static String category() {
        return CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId());
    }

    /** Publishes the device as one route; selecting it connects, unselecting it disconnects. */
    private static class RouteProvider extends MediaRouteProvider {
        RouteProvider(Context context) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(category());
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder("local-cast-device", NAME)
                            .addControlFilter(filter)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                            .setConnectionState(MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED)
                            .build())
                    .build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {
                @Override
                public void onSelect() {
                    sessionManager.start();
                }

                @Override
                public void onUnselect(int reason) {
                    sessionManager.endCurrentSession(true);
                }
            };
        }
    }

    /** Starts and ends the one session, telling the listeners as the framework does. */
    private static class LocalSessionManager extends SessionManager {
        private final Context context;
        private final List<SessionManagerListener<Session>> listeners = new CopyOnWriteArrayList<>();
        private CastSession session;

        LocalSessionManager(Context context) {
            super(null, context);
            this.context = context;
        }

        void start() {
            session = new LocalSession(context);
            mediaClient = new LocalMediaClient();
            for (SessionManagerListener<Session> listener : listeners) {
                listener.onSessionStarting(session);
            }
            CastSession started = session;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (SessionManagerListener<Session> listener : listeners) {
                    listener.onSessionStarted(started, "session-1");
                }
            });
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            listeners.add((SessionManagerListener<Session>) listener);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            listeners.remove(listener);
        }

        @Override
        public CastSession getCurrentCastSession() {
            return session;
        }

        @Override
        public Session getCurrentSession() {
            return session;
        }

        @Override
        public void endCurrentSession(boolean stopCasting) {
            CastSession ended = session;
            if (ended == null) {
                return;
            }
            session = null;
            for (SessionManagerListener<Session> listener : listeners) {
                listener.onSessionEnding(ended);
                listener.onSessionEnded(ended, 0);
            }
        }
    }

    private static class LocalSession extends CastSession {
        LocalSession(Context context) {
            super(context, category(), "session-1", options, null, null);
        }

        @Override
        public RemoteMediaClient getRemoteMediaClient() {
            return mediaClient;
        }
    }

    /** The receiver's media player. Its results are not waited for by the app, so none are given. */
    public static class LocalMediaClient extends RemoteMediaClient {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private MediaInfo media;
        private int playerState = MediaStatus.PLAYER_STATE_IDLE;
        private int idleReason;
        private long position;
        private double volume = 1;
        private boolean mute;
        private long[] activeTracks = new long[0];
        /** The bytes the device read from the media address. */
        public volatile byte[] read;

        LocalMediaClient() {
            // The media channel is only the framework's own transport; the device answers here.
            super(new com.google.android.gms.cast.internal.zzas(null));
        }

        @Override
        public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
            media = request.getMediaInfo();
            position = request.getCurrentTime();
            boolean autoplay = !Boolean.FALSE.equals(request.getAutoplay());
            playerState = MediaStatus.PLAYER_STATE_BUFFERING;
            notifyStatus();
            String address = media.getContentId();
            Thread fetch = new Thread(() -> {
                byte[] body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    if (connection.getResponseCode() / 100 == 2) {
                        try (InputStream in = connection.getInputStream()) {
                            body = in.readAllBytes();
                        }
                    }
                } catch (Exception ignored) {
                }
                byte[] result = body;
                main.post(() -> {
                    read = result;
                    idleReason = result == null ? MediaStatus.IDLE_REASON_ERROR : 0;
                    playerState = result == null ? MediaStatus.PLAYER_STATE_IDLE
                            : autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
                    notifyStatus();
                });
            }, "cast-device");
            fetch.start();
            return null;
        }

        @Override
        public MediaStatus getMediaStatus() {
            if (media == null) {
                return null;
            }
            return new MediaStatus.Builder().setMediaInfo(media).setPlayerState(playerState).setIdleReason(idleReason)
                    .setStreamPosition(position).setStreamVolume(volume).setIsMute(mute)
                    .setActiveTrackIds(activeTracks).build();
        }

        @Override
        public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
            activeTracks = trackIds;
            notifyStatus();
            return null;
        }

        @Override
        public PendingResult<MediaChannelResult> setStreamVolume(double level) {
            volume = level;
            notifyStatus();
            return null;
        }

        @Override
        public PendingResult<MediaChannelResult> setStreamMute(boolean muted) {
            mute = muted;
            notifyStatus();
            return null;
        }

        @Override
        public PendingResult<MediaChannelResult> play() {
            return changeState(MediaStatus.PLAYER_STATE_PLAYING);
        }

        @Override
        public PendingResult<MediaChannelResult> pause() {
            return changeState(MediaStatus.PLAYER_STATE_PAUSED);
        }

        @Override
        public PendingResult<MediaChannelResult> stop() {
            return changeState(MediaStatus.PLAYER_STATE_IDLE);
        }

        @Override
        public PendingResult<MediaChannelResult> seek(long positionMs) {
            position = positionMs;
            notifyStatus();
            return null;
        }

        @Override
        public PendingResult<MediaChannelResult> setPlaybackRate(double rate) {
            return null;
        }

        private PendingResult<MediaChannelResult> changeState(int state) {
            if (media != null) {
                playerState = state;
                notifyStatus();
            }
            return null;
        }

        @Override
        public long getApproximateStreamPosition() {
            return position;
        }

        @Override
        public boolean isPlaying() {
            return playerState == MediaStatus.PLAYER_STATE_PLAYING;
        }

        @Override
        public void registerCallback(Callback callback) {
            // The framework's own media queue registers from the constructor, before this list.
            if (callbacks != null) {
                callbacks.add(callback);
            }
        }

        @Override
        public void unregisterCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        private void notifyStatus() {
            for (Callback callback : callbacks) {
                callback.onStatusUpdated();
            }
            for (Listener listener : listeners) {
                listener.onStatusUpdated();
            }
        }
    }
}
