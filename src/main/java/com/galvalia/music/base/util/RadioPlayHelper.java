/*
 * Starts radio playback from a custom artist radio or a Deezer radio. Each public play method
 * posts message 100 with a 300 ms delay to a main-thread handler, then builds the queue source on
 * a background task. That task picks the first item, removes the pending message, and either plays
 * the item or shows a failure toast, dismissing any loading dialog on the UI thread. The loading
 * dialog is one static instance, created lazily and dropped after dismissal.
 */
package com.galvalia.music.base.util;

import app.dialog2.DeezerNoticeDialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvalia.music.base.db.PRadioInfo;
import com.galvalia.music.base.queue.CustomArtistRadioQueueSource;
import com.galvalia.music.base.queue.DeezerQueueSource;
import com.galvalia.music.base.thirdapi.TRadioInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import model.PlaySource;

import app.resources.StringIds;

import toast.ToastUtils;

public abstract class RadioPlayHelper {
    /**
     * Null whenever no dialog is showing; dismissLoading clears it so the next showLoading builds
     * a fresh one.
     */
    private static DeezerNoticeDialog loadingDialog;
    // Shows the loading dialog only if preparing the radio takes longer than the posted delay
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            RadioPlayHelper.showLoadingDelayed();
        }
    };

    /**
     * Package-private so the anonymous handler can reach the private showLoading.
     */
    static void showLoadingDelayed() {
        showLoading();
    }

    private static void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception unused) {
        }
    }

    /**
     * True only while the player is playing and the current queue's unique id equals the source
     * key; no current queue gives false.
     */
    public static boolean isPlayingSource(PlaySource playSource) {
        if (!MediaPlayer.getInstance().isPlaying()) {
            return false;
        }
        PlayQueue currentQueue = PlayQueueManager.getInstance().getCurrentQueue();
        if (currentQueue != null) {
            return currentQueue.getUniqueId().equals(playSource.getKey());
        }
        return false;
    }

    private static void showPlayError(Context context) {
        showErrorDialog(context);
    }

    private static void dismissLoadingAfterCustom() {
        dismissLoading();
    }

    private static void startCustomArtistRadio(PRadioInfo pRadioInfo, final Context context) {
        CustomArtistRadioQueueSource customArtistRadioQueueSource = new CustomArtistRadioQueueSource(pRadioInfo);
        MusicItemInfo startItem = customArtistRadioQueueSource.pickupStartMusicItem();
        // Removing message 100 here means the dialog appears only when picking the start item took
        // longer than 300 ms: at 120 ms no dialog shows, at 800 ms it appeared at 300 ms and is
        // dismissed below.
        handler.removeMessages(100);
        if (startItem == null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    RadioPlayHelper.showPlayError(context);
                }
            });
            return;
        }
        // Playback starts on the background thread; only the dialog dismissal is posted to the UI
        // thread.
        MusicPlayHelper.playWithSource(context, startItem, customArtistRadioQueueSource);
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                RadioPlayHelper.dismissLoadingAfterCustom();
            }
        });
    }

    private static void showPlayErrorForDeezer(Context context) {
        showErrorDialog(context);
    }

    private static void dismissLoadingAfterDeezer() {
        dismissLoading();
    }

    private static void startDeezerRadio(TRadioInfo tRadioInfo, final Context context) {
        DeezerQueueSource deezerQueueSource = new DeezerQueueSource(tRadioInfo);
        MusicItemInfo startItem = deezerQueueSource.pickupStartMusicItem();
        handler.removeMessages(100);
        if (startItem == null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    RadioPlayHelper.showPlayErrorForDeezer(context);
                }
            });
            return;
        }
        MusicPlayHelper.playWithSource(context, startItem, deezerQueueSource);
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                RadioPlayHelper.dismissLoadingAfterDeezer();
            }
        });
    }

    /**
     * The failure toast uses the application context, so it does not depend on the caller's
     * context.
     */
    private static void showErrorDialog(Context context) {
        dismissLoading();
        ToastUtils.makeText(Framework.getContext(), StringIds.PLAY_FAILED).show();
    }

    private static void showLoading() {
        try {
            // Any failure resolving the context or showing the dialog is ignored, and playback
            // goes on without it.
            Context activityContext = ActivityUtils.resolveContext(Framework.getContext());
            if (loadingDialog == null) {
                loadingDialog = new DeezerNoticeDialog(activityContext);
            }
            loadingDialog.show();
        } catch (Exception unused) {
        }
    }

    public static void playCustomArtistRadio(final Context context, final PRadioInfo pRadioInfo) {
        // The start methods remove this same code 100, which cancels the delayed dialog if the
        // start item arrives in time.
        handler.sendEmptyMessageDelayed(100, 300);
        TaskExecutor.execute(new Runnable() {
            public void run() {
                RadioPlayHelper.startCustomArtistRadio(pRadioInfo, context);
            }
        }, true);
    }

    public static void playDeezerRadio(final Context context, final TRadioInfo tRadioInfo) {
        handler.sendEmptyMessageDelayed(100, 300);
        TaskExecutor.execute(new Runnable() {
            public void run() {
                RadioPlayHelper.startDeezerRadio(tRadioInfo, context);
            }
        }, true);
    }
}
