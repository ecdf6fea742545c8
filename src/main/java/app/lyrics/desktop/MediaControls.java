/*
 * Routes next, previous, play/pause and seek commands to whichever player produced the given
 * Metadata. Each command picks one of three paths: a broadcast action to the app's own MediaPlayer
 * when metadata.isSelfPlay() is true, raw media key events through AudioManager for the player
 * matched by isQqMusic, or otherwise the MediaController returned by getController. getController
 * prefers the controller already bound by MediaMetadataMonitor and falls back to the first active
 * session visible to the notification listener component. On the controller path each key press is
 * sent as a down/up pair, and TransportControls are used only when either event goes unhandled.
 */
package app.lyrics.desktop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.util.MusicUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.notification.ProtectedNotificationListenerService;

import java.util.List;

import status.FakeStatusChecker;

public abstract class MediaControls {

    /**
     * Returns null when FakeStatusChecker.isGranted is false, when the session list is empty, or
     * when any exception is thrown (for example if the listener component may not read sessions);
     * otherwise it returns the first controller from getActiveSessions without checking its
     * playback state.
     */
    private static MediaController findActiveSession(Context context) {
        try {
            if (!FakeStatusChecker.isGranted(context)) {
                return null;
            }

            ComponentName componentName = new ComponentName(context, ProtectedNotificationListenerService.class);
            MediaSessionManager sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = sessionManager.getActiveSessions(componentName);
            if (!CollectionUtils.isEmpty(controllers)) {
                return controllers.get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A fresh session lookup happens only when the monitor has not bound a controller, so the
     * result can still be null and every caller checks it.
     */
    public static MediaController getController() {
        MediaMetadataMonitor monitor = MediaMetadataMonitor.getInstance();
        MediaController controller = monitor.getMediaController();
        if (controller == null) {
            controller = findActiveSession(Framework.getContext());
        }

        return controller;
    }

    /**
     * True only when the player package equals the single listed case; a null or empty player
     * gives false.
     */
    private static boolean isQqMusic(Metadata metadata) {
        if (!TextUtils.isEmpty(metadata.player)) {
            switch (metadata.player) {
                case "com.tencent.qqmusic":
                    return true;
            }
        }

        return false;
    }

    /**
     * Null metadata makes this a no-op, because the routing below depends on the player and
     * self-play fields.
     */
    public static void skipNext(Context context, Metadata metadata) {
        if (metadata == null) {
            return;
        }

        // Self-played media is advanced by broadcasting the next action to the app's MediaPlayer
        // rather than through any media session.
        if (metadata.isSelfPlay()) {
            MediaPlayer.sendAction(Framework.getContext(), "com.torlabex.action.music.next.receive");
        } else if (isQqMusic(metadata)) {
            // For this player the key is injected through AudioManager as a press followed by a
            // release, so it goes to whichever app receives media buttons rather than to a chosen
            // controller.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        } else {
            MediaController controller = getController();
            if (controller != null) {
                boolean downHandled = controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
                boolean upHandled = controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
                // If either half of the press was not handled, TransportControls.skipToNext is
                // used so a session that ignores media buttons still skips.
                if (!downHandled || !upHandled) {
                    MediaController.TransportControls controls = controller.getTransportControls();
                    if (controls != null) {
                        controls.skipToNext();
                    }
                }
            }
        }
    }

    /**
     * Same three-way routing as skipNext with the play/pause key; only the controller fallback
     * differs.
     */
    public static void togglePlayback(Context context, Metadata metadata) {
        if (metadata == null) {
            return;
        }

        if (metadata.isSelfPlay()) {
            MediaPlayer.sendAction(Framework.getContext(), "com.torlabex.action.music.toggle.receive");
        } else if (isQqMusic(metadata)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        } else {
            MediaController controller = getController();
            if (controller != null) {
                boolean downHandled = controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                boolean upHandled = controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                if (!downHandled || !upHandled) {
                    MediaController.TransportControls controls = controller.getTransportControls();
                    if (controls != null) {
                        // TransportControls has no toggle, so the direction comes from the
                        // system-wide playing state: playing gives pause, anything else gives
                        // play.
                        if (MusicUtils.isMusicPlaying(context)) {
                            controls.pause();
                        } else {
                            controls.play();
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of skipNext using the previous key and skipToPrevious.
     */
    public static void skipPrevious(Context context, Metadata metadata) {
        if (metadata == null) {
            return;
        }

        if (metadata.isSelfPlay()) {
            MediaPlayer.sendAction(Framework.getContext(), "com.torlabex.action.music.previous.receive");
        } else if (isQqMusic(metadata)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        } else {
            MediaController controller = getController();
            if (controller != null) {
                boolean downHandled = controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                boolean upHandled = controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                if (!downHandled || !upHandled) {
                    MediaController.TransportControls controls = controller.getTransportControls();
                    if (controls != null) {
                        controls.skipToPrevious();
                    }
                }
            }
        }
    }

    /**
     * Unlike the other commands, seeking needs audio to be playing and accepts null metadata,
     * which simply takes the controller path.
     */
    public static void seekTo(Context context, Metadata metadata, long position) {
        if (!MusicUtils.isMusicPlaying(context)) {
            return;
        }
        if (metadata != null && metadata.isSelfPlay()) {
            // The target position travels in the "position" extra of the seek action intent, sent
            // with context.sendBroadcast rather than MediaPlayer.sendAction.
            Intent intent = MediaPlayer.createActionIntent(Framework.getContext(), "com.torlabex.action.music.seek.receive");
            intent.putExtra("position", position);
            context.sendBroadcast(intent);
            return;
        }
        // The controller path requires FakeStatusChecker.isGranted, and there is no media-key path
        // for seeking.
        if (!FakeStatusChecker.isGranted(context)) {
            return;
        }

        MediaController controller = getController();
        if (controller != null) {
            MediaController.TransportControls controls = controller.getTransportControls();
            if (controls != null) {
                controls.seekTo(position);
            }
        }
    }

}
