/*
 * Keeps one app-wide link between the Cast session framework and the local MediaPlayer. Session
 * events arrive on an inner listener: a starting session shows a connect dialog, and a started or
 * resumed one hands playback to the cast device, registers a status callback and starts a
 * one-second position poll. An ended or failed one stops the poll and moves playback back to the
 * local player at the last polled position. Those steps share remoteClient, castSession,
 * localPosition and three flags. Cancelling the dialog makes the next connect only dismiss it.
 */
package app.cast2;

import app.cast.CastPlayerDelegate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.mediarouter.media.MediaRouter;

import castdialog.CastConnectDialog;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.play.cast.CastOptionsProvider;
import com.mpplay.play.cast.event.CastConnectedEvent;
import com.mpplay.play.cast.event.CastDisconnectedEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ListenerRegistry;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import toast.ToastUtils;

import app.cast.CastStrings;

public class CastManager {

    private static CastManager instance;
    private CastContext castContext;
    private CastSession castSession;
    private CastConnectDialog connectDialog;
    private SessionManager sessionManager;
    private SessionManagerListener sessionListener = new SessionListener();

    private RemoteMediaClient.Callback remoteCallback = null;
    private RemoteMediaClient remoteClient;
    private CastPositionTracker castPositionTracker;
    /**
     * Last remote position in milliseconds from the poll; reset on each connect and used as the
     * local resume point on disconnect.
     */
    private int localPosition = 0;
    /**
     * Set when the user cancels the connect dialog; the next connect then skips the handover, and
     * onStarting clears it.
     */
    private boolean suppressConnect;
    /**
     * Set if Cast setup threw; isCastSupported then returns false for the rest of the process.
     */
    private boolean castUnsupported;
    /**
     * True only while playback has been moved to the cast device, so a disconnect after a
     * cancelled connect leaves local playback alone.
     */
    private boolean playbackOnCast;

    /**
     * Each message reschedules itself one second later, so polling runs until removeMessages is
     * called; 10190 is the only message id used.
     */
    private Handler positionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onPositionUpdate();
            positionHandler.sendEmptyMessageDelayed(10190, 1000);
        }
    };


    /**
     * When Play services are unavailable the constructor returns with every Cast field null; an
     * exception during setup marks Cast as unsupported instead.
     */
    private CastManager() {
        if (!isCastSupported()) {
            SLogger.w("cast not support");
            return;
        }

        try {
            long startMs = System.currentTimeMillis();
            castContext = CastContext.getSharedInstance(Framework.getContext());
            sessionManager = castContext.getSessionManager();
            if (sessionManager != null) {
                sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
            }
            // Installs a cast delegate on the shared player as a side effect of creating the
            // singleton.
            MediaPlayer.getInstance().setCastDelegate(new CastPlayerDelegate());
            SLogger.d("init cast manager completed, time: " + (System.currentTimeMillis() - startMs));
        } catch (Exception e) {
            castUnsupported = true;
        }
    }

    /**
     * Dismiss errors are ignored and the reference is dropped either way, so a second call does
     * nothing.
     */
    private void dismissDialog() {
        if (connectDialog != null) {
            try {
                connectDialog.dismiss();
            } catch (Exception e) {
                //ignore
            }
            connectDialog = null;
        }
    }

    private String getDeviceName() {
        String friendlyName = null;
        if (castSession != null) {
            CastDevice castDevice = castSession.getCastDevice();
            if (castDevice != null) {
                friendlyName = castDevice.getFriendlyName();
            }
        }
        // Falls back to a localized default name when there is no session, no device or an empty
        // friendly name.
        if (TextUtils.isEmpty(friendlyName)) {
            friendlyName = Framework.getContext().getString(CastStrings.DEFAULT_DEVICE_NAME);
        }
        return friendlyName;
    }


    /**
     * Creates the instance lazily and checks again inside the synchronized block, so concurrent
     * first calls build only one manager.
     */
    public static CastManager getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new CastManager();
                }
            }
        }
        return instance;
    }

    private void suppressNextConnect() {
        suppressConnect = true;
    }

    private void onConnected() {
        // Reset first so a position from an earlier session is never used as the resume point.
        localPosition = 0;

        dismissDialog();
        // A cancelled dialog turns this connect into a dismissal only; the flag is consumed so
        // later connects proceed normally.
        if (suppressConnect) {
            suppressConnect = false;
            return;
        }

        if (castPositionTracker == null) {
            castPositionTracker = new CastPositionTracker();
        }
        castPositionTracker.start();
        MediaPlayer.getInstance().setPlaybackLocation(MediaPlayer.PlaybackLocation.CAST, MediaPlayer.getInstance().getCurrentPosition());
        // Set only after the switch to CAST, which is what lets onDisconnected switch back.
        playbackOnCast = true;
        // A resumed session never went through onStarting, so the session may still be unset here
        // and is taken from the session manager.
        if (castSession == null) {
            castSession = sessionManager.getCurrentCastSession();
        }
        // Detaches the callback from any previous client before attaching a new one, so a
        // reconnect does not leave two callbacks reporting status.
        if (remoteClient != null && remoteCallback != null) {
            remoteClient.unregisterCallback(remoteCallback);
            remoteCallback = null;
        }
        remoteClient = castSession.getRemoteMediaClient();
        if (remoteClient != null) {
            remoteCallback = new RemoteStatusCallback();
            remoteClient.registerCallback(remoteCallback);
        }
        // Clears any pending poll before posting an immediate one, keeping a single polling loop.
        positionHandler.removeMessages(10190);
        positionHandler.sendEmptyMessageDelayed(10190, 0);
        EventBus.getDefault().post(new CastConnectedEvent());

        SLogger.d("cast connected");
    }

    private void onStarting() {
        // Clears a cancel left over from an earlier attempt and captures the session early so the
        // dialog can show the device name.
        suppressConnect = false;
        castSession = sessionManager.getCurrentCastSession();
        showConnectDialog(getDeviceName());
    }


    /**
     * Also runs when starting or resuming fails. If playback was handed to the cast device, local
     * playback resumes at the last polled remote position.
     */
    private void onDisconnected() {
        if (castPositionTracker != null) {
            castPositionTracker.stop();
        }
        // Switches back to local only when this manager moved playback to the cast device,
        // resuming at localPosition, e.g. 83000 ms if the last poll read 83000.
        if (playbackOnCast) {
            playbackOnCast = false;
            MediaPlayer.getInstance().setPlaybackLocation(MediaPlayer.PlaybackLocation.LOCAL, localPosition);
        }
        if (remoteClient != null && remoteCallback != null) {
            remoteClient.unregisterCallback(remoteCallback);
            remoteCallback = null;
        }
        // The ended session and its client are dropped, so the next connect takes the current one.
        remoteClient = null;
        castSession = null;
        positionHandler.removeMessages(10190);
        EventBus.getDefault().post(new CastDisconnectedEvent());
    }

    private void showConnectDialog(String deviceName) {
        // The dialog needs an Activity; with any other context only a toast is shown and
        // connectDialog is left as it was.
        Context context = ActivityUtils.resolveContext(Framework.getContext());
        if (!(context instanceof Activity)) {
            //toast
            ToastUtils.makeText(Framework.getContext(), CastStrings.CAST_UNAVAILABLE).show();
            return;
        }

        try {
            connectDialog = new CastConnectDialog(context, deviceName);
            // Cancelling marks the next connect event to be ignored apart from closing the dialog.
            connectDialog.setOnCancelListener(this::suppressNextConnect);
            connectDialog.show();
        } catch (Exception e) {
            //ignore
        }
    }

    private class RemoteStatusCallback extends RemoteMediaClient.Callback {
        @Override
        public void onStatusUpdated() {
            onPlayerStatus();
        }
    }

    /**
     * Turns the remote player state into MediaPlayer events; states other than the four handled,
     * and calls with no client or status, send nothing.
     */
    private void onPlayerStatus() {
        if (remoteClient == null) {
            return;
        }
        MediaStatus status = remoteClient.getMediaStatus();
        if (status == null) {
            return;
        }

        int playerState = status.getPlayerState();
        int idleReason = status.getIdleReason();

        switch (playerState) {
            case MediaStatus.PLAYER_STATE_IDLE:
                // Idle sends an event only when the reason is FINISHED; idle for any other reason
                // is just logged.
                if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                    // Media playback has ended!
                    MediaPlayer.getInstance().onPlayerEvent(-99016, null);
                }
                SLogger.d("Chromecast is idle.");
                // Media playback is stopped.
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                SLogger.d("Chromecast is playing.");
                // Media playback is playing.
                MediaPlayer.getInstance().onPlayerEvent(-99004, null);
                MediaPlayer.getInstance().onPlayerEvent(-99011, null);
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                SLogger.d("Chromecast is paused.");
                // Media playback is paused.
                MediaPlayer.getInstance().onPlayerEvent(-99005, null);
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                // Media is buffering.
                MediaPlayer.getInstance().onPlayerEvent(-99010, null);
                SLogger.d("Chromecast is buffering.");
                break;
        }
    }

    /**
     * Registered for CastSession.class, so each framework callback casts its Session and forwards
     * to a handler; ending, resuming and suspended events do nothing.
     */
    private class SessionListener implements SessionManagerListener {
        public void onSessionStarting(Session session) {
            handleStarting((CastSession) session);
        }

        public void handleStarting(CastSession session) {
            onStarting();
            SLogger.d("Cast connect info - onSessionStarting");
        }

        public void onSessionStarted(Session session, String sessionId) {
            handleStarted((CastSession) session, sessionId);
        }

        public void handleStarted(CastSession session, String sessionId) {
            onConnected();
            SLogger.d("Cast connect info - onSessionStarted");
        }

        public void onSessionStartFailed(Session session, int error) {
            handleStartFailed((CastSession) session, error);
        }

        /**
         * The dialog shown in onStarting is closed here explicitly, since onDisconnected does not
         * close it.
         */
        public void handleStartFailed(CastSession session, int error) {
            dismissDialog();
            onDisconnected();
        }

        public void onSessionEnding(Session session) {
            handleEnding((CastSession) session);
        }

        public void handleEnding(CastSession session) {
        }

        public void onSessionEnded(Session session, int error) {
            handleEnded((CastSession) session, error);
        }

        public void handleEnded(CastSession session, int error) {
            onDisconnected();
            SLogger.d("Cast connect info - onSessionEnded");
        }

        public void onSessionResuming(Session session, String sessionId) {
            handleResuming((CastSession) session, sessionId);
        }

        public void handleResuming(CastSession session, String sessionId) {
        }

        public void onSessionResumed(Session session, boolean wasSuspended) {
            handleResumed((CastSession) session, wasSuspended);
        }

        /**
         * A resumed session is handled like a fresh start, including the suppress check and the
         * handover to CAST.
         */
        public void handleResumed(CastSession session, boolean wasSuspended) {
            onConnected();
            SLogger.d("Cast connect info - onSessionResumed");
        }

        public void onSessionResumeFailed(Session session, int error) {
            handleResumeFailed((CastSession) session, error);
        }

        public void handleResumeFailed(CastSession session, int error) {
            onDisconnected();
        }

        public void onSessionSuspended(Session session, int reason) {
            handleSuspended((CastSession) session, reason);
        }

        public void handleSuspended(CastSession session, int reason) {
        }
    }

    /**
     * Runs on the main looper once a second and does nothing until a client with media info
     * exists.
     */
    private void onPositionUpdate() {
        if (remoteClient == null) {
            return;
        }
        MediaStatus mediaStatus = remoteClient.getMediaStatus();
        if (mediaStatus == null || mediaStatus.getMediaInfo() == null) {
            return;
        }

        // Both values are milliseconds from the Cast SDK and are narrowed to int, which holds them
        // exactly up to about 24.8 days.
        long curPosition = remoteClient.getApproximateStreamPosition();
        long totalDuration = mediaStatus.getMediaInfo().getStreamDuration();
        Bundle bundle = new Bundle();
        bundle.putInt("int_arg1", (int) curPosition);
        bundle.putInt("int_arg2", (int) totalDuration);
        bundle.putBoolean("isFromCasting", true);
        MediaPlayer.getInstance().onPlayerEvent(-99019, bundle);
        // Saved after posting so a later disconnect resumes local playback at this point.
        localPosition = (int) curPosition;
    }

    public void release() {
    }

    /**
     * Returns the receiver's stream volume, in the Cast SDK range 0.0 to 1.0, or 0 when there is
     * no client or status.
     */
    public double getVolume() {
        RemoteMediaClient client = getRemoteClient();
        if (client != null && client.getMediaStatus() != null) {
            return client.getMediaStatus().getStreamVolume();
        }
        return 0;
    }

    /**
     * Ignored without error when no remote client is attached.
     */
    public void setVolume(double value) {
        RemoteMediaClient client = getRemoteClient();
        if (client != null) {
            client.setStreamVolume(value);
        }
    }

    public RemoteMediaClient getRemoteClient() {
        return remoteClient;
    }

    /**
     * True when any known media route supports the Cast control category for this app's receiver
     * id; the router comes from the framework context while the id is read using the argument.
     */
    public boolean hasCastRoute(Context context) {
        if (!isCastSupported()) {
            return false;
        }
        MediaRouter router = MediaRouter.getInstance(Framework.getContext());
        if (router == null) {
            return false;
        }

        List<MediaRouter.RouteInfo> routes = router.getRoutes();
        if (CollectionUtils.isEmpty(routes)) {
            return false;
        }

        String appId = CastOptionsProvider.getApplicationId(context);
        for (MediaRouter.RouteInfo route : routes) {
            if (route.supportsControlCategory(CastMediaControlIntent.categoryForCast(appId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks Play services on every call unless setup has already failed.
     */
    public boolean isCastSupported() {
        if (castUnsupported) {
            return false;
        }
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Framework.getContext())
                == ConnectionResult.SUCCESS;

    }
}
