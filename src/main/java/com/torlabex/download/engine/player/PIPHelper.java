/*
 * Drives the system picture-in-picture controls. When the class is first loaded, its static block
 * creates an active media session bound to MediaButtonIntentReceiver. It also registers player and
 * queue listeners, so each play, pause, stop, next or previous pushes fresh PIP params to the top
 * PipActivity after 300 ms. createPipParams builds a 16:9 window whose remote actions broadcast to
 * PIPReceiver, which maps control_type back to play/pause, next or the mini-window action. Moving
 * the app to the background hides the floating window.
 */
package com.torlabex.download.engine.player;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Rational;

import app.res.ids.DrawableIds;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.player.window.PicInPicManager;
import com.torlabex.download.engine.service.MediaButtonIntentReceiver;
import com.torlabex.download.engine.ui.PIPPermissionActivity;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.library.base.application.AppStatusMonitor;
import com.dalmelia.lib.uitls.ThreadUtils;

import permission.OverlayPermission;

import pip.PipActivity;

import player.PlaybackListenerAdapter;
import player.PlaybackQueueListener;

import java.util.ArrayList;
import java.util.List;

public abstract class PIPHelper {
    /**
     * Set only in the static initializer and not read anywhere else in this class.
     */
    private static MediaSessionCompat mediaSession;

    static {
        ComponentName mbrComponentName = new ComponentName(Framework.getContext(), MediaButtonIntentReceiver.class);

        Intent mediaButtonIntentReceiverIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntentReceiverIntent.setComponent(mbrComponentName);

        // Newer Android versions require a mutability flag on PendingIntents; this one is
        // immutable.
        PendingIntent broadcast = PendingIntent.getBroadcast(Framework.getContext(), 0, mediaButtonIntentReceiverIntent, PendingIntent.FLAG_IMMUTABLE);

        mediaSession = new MediaSessionCompat(Framework.getContext(), "PIPMediaSession", mbrComponentName, broadcast);
        mediaSession.setActive(true);

        // Registered once per process, on first use of the class, so MediaPlayer and Framework
        // must already be usable at that point.
        MediaPlayer.getInstance().addPlayerListener(new PlaybackListenerAdapter() {
            @Override
            public void onPause(MusicItemInfo musicItem) {
                PIPHelper.onPlaybackChanged();
            }

            @Override
            public void onPlay(MusicItemInfo musicItem) {
                PIPHelper.onPlaybackChanged();
            }

            @Override
            public void onStop(MusicItemInfo musicItem) {
                PIPHelper.onPlaybackChanged();
            }
        });

        MediaPlayer.getInstance().addNavigationListener(new PlaybackQueueListener() {
            @Override
            public void onPlayNext(MusicItemInfo musicItem, boolean wasYoutubeVideo) {
                PIPHelper.onPlaybackChanged();
            }

            @Override
            public void onPlayPrevious(MusicItemInfo musicItem, boolean wasYoutubeVideo) {
                PIPHelper.onPlaybackChanged();
            }
        });

        // Only backgrounding acts; the foreground callback is empty.
        AppStatusMonitor.getInstance().registerAppStatusListener(new AppStatusMonitor.AppStatusListener() {
            @Override
            public void onAppForeground(String activityName) {

            }

            @Override
            public void onAppBackground(String activityName) {
                PicInPicManager.getInstance().hide();
            }
        });
    }

    static void onPlaybackChanged() {
        scheduleUpdate();
    }

    static void onMiniAction() {
        onMiniClicked();
    }

    static void onPlayPauseAction() {
        onPlayPauseClicked();
    }

    static void onNextAction() {
        onNextClicked();
    }

    public static PictureInPictureParams createPipParams() {
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        builder.setAspectRatio(new Rational(16, 9)).build();
        // The actions capture state at call time, which is why every playback change rebuilds the
        // params.
        builder.setActions(buildPipActions(Framework.getContext()));
        return builder.build();
    }

    public static class PIPReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which matches no case and does nothing.
            int controlType = intent.getIntExtra("control_type", 0);
            switch (controlType) {
                case 1:
                    PIPHelper.onPlayPauseAction();
                    break;
                case 2:
                    PIPHelper.onNextAction();
                    break;
                case 3:
                    PIPHelper.onMiniAction();
                    break;
            }
        }
    }

    /**
     * Returns the mini action only when the config allows background playback, followed by
     * play/pause and next. Request codes 3, 1 and 2 keep the PendingIntents apart, because intents
     * that differ only in extras would otherwise share one PendingIntent.
     */
    public static List buildPipActions(Context context) {
        List<RemoteAction> actions = new ArrayList<>();

        if (Framework.getConfig().supportYTPlayBackground()) {
            Intent floatIntent = new Intent(context, PIPReceiver.class);
            floatIntent.putExtra("control_type", 3);
            PendingIntent floatPendingIntent = PendingIntent.getBroadcast(context, 3, floatIntent, PendingIntent.FLAG_IMMUTABLE);
            actions.add(new RemoteAction(Icon.createWithResource(context, DrawableIds.ic_pip_mini), "", "", floatPendingIntent));
        }

        Intent playIntent = new Intent(context, PIPReceiver.class);
        playIntent.putExtra("control_type", 1);
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 1, playIntent, PendingIntent.FLAG_IMMUTABLE);
        int playIconId = MediaPlayer.getInstance().isPlaying() ? DrawableIds.ic_pip_pause : DrawableIds.ic_pip_play;
        actions.add(new RemoteAction(Icon.createWithResource(context, playIconId), "", "", playPendingIntent));

        Intent nextIntent = new Intent(context, PIPReceiver.class);
        nextIntent.putExtra("control_type", 2);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 2, nextIntent, PendingIntent.FLAG_IMMUTABLE);
        // Next is added even when the queue has no next item, only with the disabled icon; tapping
        // it still calls skipToNext.
        int nextIconId = PlayQueueManager.getInstance().getNextItem() != null ? DrawableIds.ic_pip_next : DrawableIds.ic_pip_next_disabled;
        actions.add(new RemoteAction(Icon.createWithResource(context, nextIconId), "", "", nextPendingIntent));

        return actions;
    }

    /**
     * Only a PipActivity on top gets new params. Exceptions from setPictureInPictureParams are
     * ignored, and the success line is still logged after one.
     */
    private static void updatePipParams() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null && activity instanceof PipActivity) {
            try {
                activity.setPictureInPictureParams(createPipParams());
            } catch (Exception ignore) {

            }
            SLogger.d("update PIP params, activity: " + activity.getClass().getName());
        } else {
            SLogger.w("cannot update PIP params");
        }
    }

    private static void onMiniClicked() {
        SLogger.d("PIP action clicked, onMiniClicked");
        // Floating is turned off before any window decision.
        MediaPlayer.getInstance().setFloating(false);
        if (MediaPlayer.getInstance().isYoutubePlayer()) {
            // Without overlay permission, the permission screen opens from the application
            // context, which needs FLAG_ACTIVITY_NEW_TASK. The finish broadcast is then skipped.
            if (!OverlayPermission.isGranted(Framework.getContext())) {
                Intent intent = new Intent(Framework.getContext(), PIPPermissionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Framework.getContext().startActivity(intent);
                return;
            }
            PicInPicManager.getInstance().show();
        }
        Intent finishPIPIntent = new Intent();
        // For non-YouTube players this is sent without showing the floating window. It is
        // delivered in-process through LocalBroadcastManager.
        finishPIPIntent.setAction("com.torlabex.action.finish.PicInPic");
        LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(finishPIPIntent);
    }

    private static void onNextClicked() {
        SLogger.d("PIP action clicked, onNextClicked");
        MediaPlayer.getInstance().skipToNext();
    }

    private static void onPlayPauseClicked() {
        SLogger.d("PIP action clicked, onPlayPauseClicked");
        MediaPlayer.getInstance().togglePlayPause();
    }

    /**
     * Each event schedules its own update after 300 ms; nothing here cancels earlier pending ones.
     */
    private static void scheduleUpdate() {
        ThreadUtils.postDelayed(() -> {
            updatePipParams();
        }, 300);
    }
}
